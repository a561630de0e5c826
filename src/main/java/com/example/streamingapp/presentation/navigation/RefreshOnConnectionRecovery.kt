/*
 * Turns raw connectivity booleans into refresh triggers for Compose screens. connectionRecoveries
 * emits once for each disconnect followed by a reconnect. confirmedConnection checks reachability
 * with a repeated probe. A caller can raise a revision number, which RefreshOnConnectionRecovery
 * turns into one refresh call.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transformLatest

@Composable
fun RefreshOnConnectionRecovery(
    revision: Int,
    refresh: () -> Unit,
) {
    // The saved value starts at the first revision, so the first composition never refreshes, and
    // it survives recomposition and saved state; after a stored 3, revision 4 refreshes once and a
    // repeat of 4 does not.
    val appliedRevision = rememberSaveable { mutableIntStateOf(revision) }
    LaunchedEffect(revision) {
        if (revision > appliedRevision.intValue) refresh()
        appliedRevision.intValue = revision
    }
}

@OptIn(ExperimentalCoroutinesApi::class)
fun Flow<Boolean>.connectionRecoveries(): Flow<Unit> = flow {
    // Only a false value sets this flag, so a stream that starts connected emits nothing until it
    // first drops.
    var waitingForConnection = false

    distinctUntilChanged()
        .transformLatest { connected ->
            if (!connected) {
                waitingForConnection = true
                return@transformLatest
            }

            if (!waitingForConnection) return@transformLatest
            // A new false cancels this delay through transformLatest and leaves the flag set, so a
            // reconnect that flaps within 350 ms emits only once it settles.
            delay(350)
            waitingForConnection = false
            emit(Unit)
        }
        .collect { emit(it) }
}

@OptIn(ExperimentalCoroutinesApi::class)
fun Flow<Boolean>.confirmedConnection(
    requestReachable: StateFlow<Boolean>,
    manualRetries: Flow<Unit>,
    probe: suspend () -> Boolean,
): Flow<Boolean> = distinctUntilChanged().transformLatest { reachable ->
    if (!reachable) {
        emit(false)
        return@transformLatest
    }
    val recoverySignals = merge(
        requestReachable.filter { !it }.map { Unit },
        manualRetries,
    )
    var consecutiveProbeFailures = 0

    while (true) {
        val probeSucceeded = probe()
        if (probeSucceeded) {
            emit(true)
            consecutiveProbeFailures = 0

            // After a success, a manual retry within 4 s starts the next probe at once; otherwise
            // the loop waits until requestReachable turns false or a retry arrives.
            val manuallyConfirmed = withTimeoutOrNull(4_000) {
                manualRetries.first()
                true
            } == true
            if (!manuallyConfirmed) recoverySignals.first()
        } else {
            consecutiveProbeFailures += 1
            // Tolerate a single probe miss; report disconnected after two consecutive failures.
            if (consecutiveProbeFailures >= 2) emit(false)
            // Probe again after 2 s, or sooner on a manual retry.
            withTimeoutOrNull(2_000) { manualRetries.first() }
        }
    }
}.distinctUntilChanged()
