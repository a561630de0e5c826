/*
 * Decides whether an uncaught throwable is a network failure worth recovering from. It must arrive
 * through a coroutine, and its cause chain must hold an I/O error or a server-side HTTP error.
 */
@file:JvmName("NetworkCoroutineCrashGuardKt")

package com.example.streamingapp.data.remote

import retrofit2.HttpException
import java.io.IOException
import kotlin.sequences.generateSequence

fun Throwable.isRecoverableNetworkCoroutineFailure(): Boolean {
    // Coroutines attach this diagnostic exception when they hand a failure to the uncaught handler
    val deliveredByCoroutine = suppressed.any { suppressedError ->
        suppressedError.javaClass.name ==
            "kotlinx.coroutines.internal.DiagnosticCoroutineContextException"
    }
    return isRecoverableNetworkFailure(this, deliveredByCoroutine)
}

fun isRecoverableNetworkFailure(error: Throwable, deliveredByCoroutine: Boolean): Boolean {
    // Errors thrown outside coroutines are never treated as recoverable.
    if (!deliveredByCoroutine) return false
    // Walks the error and then each cause until null. For example, an HttpException with code 503
    // wrapped in another exception matches, but a 404 does not.
    return generateSequence(error) { it.cause }.any { current ->
        current is IOException || (current is HttpException && current.code() >= 500)
    }
}
