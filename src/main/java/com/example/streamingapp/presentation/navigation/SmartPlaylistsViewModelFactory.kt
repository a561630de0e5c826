/*
 * Builds SmartPlaylistsViewModel from the two repositories when the view model framework asks for
 * an instance.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.presentation.recommendation.SmartPlaylistsViewModel

class SmartPlaylistsViewModelFactory(
    private val recommendationRepo: RemoteRecommendationRepository,
    private val eventRepo: DurableUserEventRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and the cast is unchecked under erasure, so this factory fits only
        // requests for SmartPlaylistsViewModel.
        return SmartPlaylistsViewModel(recommendationRepo, eventRepo) as T
    }
}
