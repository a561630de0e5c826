/*
 * Shows snackbars posted to the given host state, which the caller owns and fills with messages.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
private fun ChatConversationSnackbar(snackbar: SnackbarHostState) {
    SnackbarHost(hostState = snackbar)
}
