/*
 * Publishes a connection result; a success also clears the retrying flag, while a failure leaves
 * that flag as it is.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableState

internal suspend fun updateConnectedState(
    connected: MutableState<Boolean>,
    connectionRetrying: MutableState<Boolean>,
    isConnected: Boolean
) {
    connected.value = isConnected
    if (isConnected) connectionRetrying.value = false
}
