/*
 * Builds a SmartPlaylistDetailViewModel for one playlist, with the id fixed when the factory is
 * constructed.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.presentation.recommendation.SmartPlaylistDetailViewModel

class SmartPlaylistDetailViewModelFactory(
    private val playlistId: String,
    private val recommendationRepo: RemoteRecommendationRepository,
    private val eventRepo: DurableUserEventRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored; the unchecked cast holds only when SmartPlaylistDetailViewModel
        // is requested, and a different playlist needs a new factory.
        return SmartPlaylistDetailViewModel(playlistId, recommendationRepo, eventRepo) as T
    }
}
