/*
 * Lets the ViewModel framework build a UserSearchViewModel that depends only on the chat
 * repository held by this factory.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.presentation.chat.UserSearchViewModel

/**
 * Creates a [UserSearchViewModel] from the given chat repository.
 */
class UserSearchViewModelFactory(
    private val chatRepo: ChatRepository,
) : ViewModelProvider.Factory {
    /**
     * Returns a new instance per call, cast to the erased T without reading modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        UserSearchViewModel(chatRepo) as T
}
