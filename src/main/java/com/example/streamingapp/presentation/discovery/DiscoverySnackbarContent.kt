/*
 * Draws the discovery screen's snackbar slot: a SnackbarHost bound to the captured
 * SnackbarHostState, so any snackbar shown through that state appears here.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/*
 * Snackbar host slot of the discovery screen.
 */
internal class DiscoverySnackbarContent(
    private val snackbarHostState: SnackbarHostState,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // The captured state is its only input, so the slot is skipped whenever the caller's low
        // bits equal 0x2 and the composer can skip.
        if ((changed and 0x3) == 0x2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1514386631,
                    changed,
                    -1,
                    "com.example.streamingapp.presentation.discovery.DiscoveryScreen.<anonymous>.<anonymous> (DiscoveryScreen.kt:254)",
                )
            }
            SnackbarHost(
                snackbarHostState,
                null,
                null,
                composer,
                0x6,
                0x6,
            )
            // Ends the trace only when one is running, which matches the start above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
