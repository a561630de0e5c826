/*
 * Turns connectivity and outage time into a screen state, with a Compose timer that escalates a
 * continuing outage from content to loading to offline.
 */
package com.example.streamingapp.presentation.navigation

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import kotlin.ranges.coerceAtLeast

internal fun connectionPresentation(
    available: Boolean,
    outageMs: Long,
    vpnBlocked: Boolean = false,
): ConnectionPresentation = when {
    vpnBlocked -> ConnectionPresentation.VPN_BLOCKED
    // Availability wins over outage length, but a VPN block wins over both; for example, 20 000 ms
    // offline gives LOADING.
    available || outageMs < 15_000L -> ConnectionPresentation.CONTENT
    outageMs < 30_000L -> ConnectionPresentation.LOADING
    else -> ConnectionPresentation.OFFLINE
}

@Composable
internal fun rememberConnectionPresentation(
    available: Boolean,
    vpnBlocked: Boolean = false,
): ConnectionPresentation {
    var phase by remember { mutableStateOf(ConnectionPresentation.CONTENT) }

    // Restarts on every connectivity change: content first, loading after 15 s, offline after 30 s.
    LaunchedEffect(available) {
        phase = ConnectionPresentation.CONTENT
        if (available) return@LaunchedEffect

        val started = SystemClock.elapsedRealtime()
        delay(15_000L)
        // Measured elapsed time is used, so a delay that overran past 30 s yields OFFLINE here.
        phase = connectionPresentation(false, SystemClock.elapsedRealtime() - started)

        // This is zero if the first wait already reached 30 s.
        val remaining = (30_000L - (SystemClock.elapsedRealtime() - started)).coerceAtLeast(0L)
        delay(remaining)
        phase = ConnectionPresentation.OFFLINE
    }

    // vpnBlocked is not an effect key, so its changes apply here without resetting the timer.
    return if (!vpnBlocked && !available) phase else connectionPresentation(available, 0L, vpnBlocked)
}
