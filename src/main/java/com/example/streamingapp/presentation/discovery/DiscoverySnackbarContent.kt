/*
 * Draws the discovery screen's snackbar slot: a SnackbarHost bound to the captured
 * SnackbarHostState, so any snackbar shown through that state appears here.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

/*
 * Snackbar host slot of the discovery screen.
 */
internal class DiscoverySnackbarContent(
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke() {
        SnackbarHost(snackbarHostState)
    }
}
