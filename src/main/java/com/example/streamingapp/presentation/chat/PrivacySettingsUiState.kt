/*
 * Immutable privacy-settings screen state whose defaults describe a load in progress: isLoading
 * true, settingsLoaded false, default settings, and no persisted copy, message or error.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.PrivacySettings

data class PrivacySettingsUiState(
    val isSaving: Boolean = false,
    val isLoading: Boolean = true,
    val settings: PrivacySettings = PrivacySettings(),
    val settingsLoaded: Boolean = false,
    val persistedSettings: PrivacySettings? = null,
    val savedMessage: String? = null,
    val error: String? = null
)
