/*
 * Installs a process-wide uncaught exception handler once. The handler swallows network failures
 * delivered by coroutines and marks NetworkHealthMonitor unavailable. Every other error goes to
 * the handler that was set before.
 */
package com.example.streamingapp.data.remote

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

object NetworkCoroutineCrashGuard {

    private val installed = AtomicBoolean(false)

    fun install() {
        // compareAndSet turns repeat or concurrent calls into no-ops, so the handler never wraps
        // itself.
        if (!installed.compareAndSet(false, true)) return

        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            if (error.isRecoverableNetworkCoroutineFailure()) {
                NetworkHealthMonitor.reportUnavailable()
                Log.w(
                    "MovieBoxNetwork",
                    "Recovered an unhandled network coroutine failure"
                )
                return@setDefaultUncaughtExceptionHandler
            }
            previousHandler?.uncaughtException(thread, error)
        }
    }
}
