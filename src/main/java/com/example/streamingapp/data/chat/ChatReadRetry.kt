/*
 * Runs a suspending read and, after a 502–504 response or a host, timeout or socket failure, waits
 * and calls it exactly once more; a second failure propagates to the caller.
 */
package com.example.streamingapp.data.chat

import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.delay

import retrofit2.HttpException

/**
 * Retries a read-only chat request once after a transient gateway or network failure.
 *
 * Chat reads are idempotent, so a single early retry is safe. It must
 * never cover mutations: the caller chooses where retry is valid.
 * A Retry-After of four seconds or more is not waited for.
 */
internal suspend fun <T> retryTransientChatRead(read: suspend () -> T): T {
    return try {
        read()
    } catch (exception: Exception) {
        val delayMillis = when {
            exception is HttpException && exception.code() in 502..504 -> {
                val retryAfterSeconds =
                    exception.response()?.headers()?.get("Retry-After")?.toLongOrNull() ?: 1L
                if (retryAfterSeconds !in 0L..3L) throw exception
                // A missing or non-numeric header falls back to one second, and zero is raised to
                // one second, so "0" waits 1000 ms and "3" waits 3000 ms.
                retryAfterSeconds.coerceAtLeast(1L) * 1_000L
            }
            // Any other exception, cancellation included, is rethrown without retry.
            exception is UnknownHostException ||
                exception is SocketTimeoutException ||
                exception is SocketException -> 1_000L
            else -> throw exception
        }
        delay(delayMillis)
        read()
    }
}
