/*
 * Gives the ViewModel framework a way to build a PrivacySettingsViewModel around the chat
 * repository passed to this factory.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.presentation.chat.PrivacySettingsViewModel

/**
 * Creates a [PrivacySettingsViewModel] from the given chat repository.
 */
class PrivacySettingsViewModelFactory(
    private val chatRepo: ChatRepository,
) : ViewModelProvider.Factory {
    /**
     * Builds a new instance on each call, with an unchecked cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PrivacySettingsViewModel(chatRepo) as T
}
