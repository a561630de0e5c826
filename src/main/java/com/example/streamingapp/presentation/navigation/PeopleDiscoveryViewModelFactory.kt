/*
 * Bridges three dependencies, two repositories and a recommendation refresh coordinator, into the
 * ViewModel framework so a ViewModelProvider can create a PeopleDiscoveryViewModel and keep it for
 * later lookups under the same key.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

/**
 * Creates a [PeopleDiscoveryViewModel] from the given repositories and coordinator.
 */
class PeopleDiscoveryViewModelFactory(
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val discoveryRepo: RemoteDiscoveryRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
) : ViewModelProvider.Factory {
    /**
     * Passes the dependencies in constructor order; each call yields a new instance cast to the
     * erased T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PeopleDiscoveryViewModel(peopleDiscoveryRepo, discoveryRepo, recommendationRefreshCoordinator) as T
}
