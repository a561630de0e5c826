/*
 * Builds MovieDetailsViewModel instances for a ViewModelProvider, passing through the movie,
 * event, people discovery and detail-engagement consent repositories held by the factory.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.details.DetailEngagementConsentRepository
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.details.MovieDetailsViewModel

internal class MovieDetailsViewModelFactory(
    private val movieRepo: MovieRepository,
    private val eventRepo: DurableUserEventRepository,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val detailConsentRepo: DetailEngagementConsentRepository
) : ViewModelProvider.Factory {
    /**
     * Every call returns a new MovieDetailsViewModel regardless of modelClass. Because of the
     * unchecked cast, this factory must only be used where that type is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MovieDetailsViewModel(
            movieRepo = movieRepo,
            eventRepo = eventRepo,
            peopleDiscoveryRepo = peopleDiscoveryRepo,
            detailConsentRepo = detailConsentRepo
        ) as T
}
