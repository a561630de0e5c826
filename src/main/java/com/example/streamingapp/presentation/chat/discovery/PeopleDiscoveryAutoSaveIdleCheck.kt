/*
 * Reports the screen as idle for auto-save when no social profile save is in progress.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class PeopleDiscoveryAutoSaveIdleCheck {
    suspend operator fun invoke(state: PeopleDiscoveryUiState): Boolean = !state.isSavingSocialProfile
}
