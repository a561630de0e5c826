/*
 * Supplies a ViewModelProvider.Factory that builds PeopleDiscoveryViewModel from two discovery
 * repositories and a recommendation refresh coordinator. Each create call passes the same three
 * held instances, so every view model it makes shares them.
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
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
) : ViewModelProvider.Factory {
    /**
     * modelClass is never checked: whatever class is asked for, a PeopleDiscoveryViewModel is
     * built and cast to T, so this factory fits only that one type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PeopleDiscoveryViewModel(
            peopleDiscoveryRepo,
            discoveryRepo,
            recommendationRefreshCoordinator
        ) as T
    }
}
