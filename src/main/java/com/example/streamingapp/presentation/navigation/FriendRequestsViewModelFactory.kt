/*
 * Supplies the ViewModel framework with a FriendRequestsViewModel built from a chat repository and
 * a people discovery repository, which the factory holds until create is called.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.FriendRequestsViewModel

/**
 * Creates a [FriendRequestsViewModel] from the given repositories.
 */
class FriendRequestsViewModelFactory(
    private val chatRepo: ChatRepository,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
) : ViewModelProvider.Factory {
    /**
     * Each call builds a new instance; modelClass is not read, and the cast to the erased T is
     * unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        FriendRequestsViewModel(chatRepo, peopleDiscoveryRepo) as T
}
