/*
 * Supplies PeopleDiscoveryViewModel instances built from the two repositories and the coordinator
 * it holds, always passing true as the final constructor argument.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

class PeopleDiscoveryViewModelFactory(
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val discoveryRepo: RemoteDiscoveryRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored and the result is cast unchecked, so this factory is correct only when
     * PeopleDiscoveryViewModel is the requested type.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return PeopleDiscoveryViewModel(peopleDiscoveryRepo, discoveryRepo, recommendationRefreshCoordinator, true) as T
    }
}
