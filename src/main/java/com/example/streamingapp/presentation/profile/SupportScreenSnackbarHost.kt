/*
 * Places a SnackbarHost for the given SnackbarHostState, and snackbars appear only when the owner
 * of that state shows them.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class SupportScreenSnackbarHost(
    private val snackbar: SnackbarHostState,
) {
    @Composable
    operator fun invoke() {
        SnackbarHost(
            hostState = snackbar,
        )
    }
}
