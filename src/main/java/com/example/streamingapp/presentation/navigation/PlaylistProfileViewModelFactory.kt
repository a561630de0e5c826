/*
 * Creates the people discovery view model for the playlist profile destination. It passes in the
 * people discovery repository, the remote discovery repository and the recommendation refresh
 * coordinator, with the fourth constructor argument fixed to true.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

class PlaylistProfileViewModelFactory(
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val discoveryRepo: RemoteDiscoveryRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so the unchecked cast holds only when PeopleDiscoveryViewModel is
     * asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PeopleDiscoveryViewModel(
            peopleDiscoveryRepo, discoveryRepo, recommendationRefreshCoordinator,
            true
        ) as T
}
