/*
 * Builds the movie details view model for navigation screens. Every instance it creates gets the
 * same four repositories that were passed to the factory's constructor.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.streamingapp.data.details.DetailEngagementConsentRepository
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.details.MovieDetailsViewModel

class MovieDetailsViewModelFactory(
    private val movieRepo: MovieRepository,
    private val eventRepo: DurableUserEventRepository,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val detailConsentRepo: DetailEngagementConsentRepository
) : ViewModelProvider.Factory {
    /**
     * Returns a MovieDetailsViewModel for any requested class, so the unchecked cast holds only
     * when callers ask for that type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MovieDetailsViewModel(movieRepo, eventRepo, peopleDiscoveryRepo, detailConsentRepo) as T
    }
}
