/*
 * Await helpers that keep one failed deferred load from throwing: awaitOrNull yields null and
 * awaitResult yields Result.failure.
 */
package com.example.streamingapp.presentation.profile

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred

/**
 * Awaits this deferred, turning a failure into `null`; cancellation is
 * still propagated.
 */
internal suspend fun <T> Deferred<T?>.awaitOrNull(): T? =
    try {
        await()
    } catch (cause: CancellationException) {
        // CancellationException extends Exception, so it is caught first and rethrown; otherwise
        // the later catch would swallow the cancellation.
        throw cause
    } catch (_: Exception) {
        null
    }

/** Awaits this deferred result, returning it as a [Result] instead of throwing. */
internal suspend fun <T> Deferred<T>.awaitResult(): Result<T> =
    try {
        Result.success(await())
    } catch (cause: CancellationException) {
        throw cause
    } catch (error: Exception) {
        Result.failure(error)
    }
