/*
 * Repeatedly loads a value from a suspend function for a composable, about every five seconds,
 * while the screen is at least started and connected is true. The result lives in remembered state
 * that is cleared on disconnect, key change, load failure or timeout, and lifecycle stop, so the
 * caller never sees a stale value.
 */
package com.example.streamingapp.presentation.components

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Polls [load] while the lifecycle is at least STARTED and [connected] is true,
 * returning the latest loaded value, or null when disconnected or on failure.
 */
@Composable
fun <T> rememberFreshServerValue(
    key: Any?,
    connected: Boolean,
    refreshKey: Int = 0,
    load: suspend () -> T?,
): T? {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Lets a new load lambda take effect on the next poll without restarting the loop.
    val currentLoad by rememberUpdatedState(load)
    // A fresh holder per key and connected pair drops the previous key's result immediately.
    val value = remember(key, connected) { mutableStateOf<T?>(null) }

    // Bumping refreshKey restarts the effect, forcing an immediate reload.
    LaunchedEffect(lifecycleOwner, key, connected, refreshKey) {
        if (!connected) {
            return@LaunchedEffect
        }
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            try {
                while (true) {
                    val startedAt = SystemClock.elapsedRealtime()
                    try {
                        value.value = withTimeoutOrNull(REFRESH_TIMEOUT_MS) { currentLoad() }
                    } catch (cancelled: CancellationException) {
                        // Rethrown so lifecycle cancellation ends the loop instead of counting as
                        // a failed load.
                        throw cancelled
                    } catch (_: Exception) {
                        value.value = null
                    }
                    // Wait out the rest of the interval, counting the time the load took.
                    val elapsedMs = SystemClock.elapsedRealtime() - startedAt
                    // A load taking 1200 ms waits 3800 ms; a timed-out load waits about 2000 ms.
                    delay((REFRESH_INTERVAL_MS - elapsedMs).coerceAtLeast(0L))
                }
            } finally {
                // Clears the value when the lifecycle drops below STARTED.
                value.value = null
            }
        }
    }

    val current = value.value
    return if (connected) current else null
}

private const val REFRESH_INTERVAL_MS = 5_000L
private const val REFRESH_TIMEOUT_MS = 3_000L
