/*
 * Builds TitleInteractionViewModel instances for a ViewModelProvider from the movie and event
 * repositories, the recommendation refresh coordinator and the shared main UI state.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.State
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.details.TitleInteractionViewModel
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

internal class TitleInteractionViewModelFactory(
    private val movieRepo: MovieRepository,
    private val eventRepo: DurableUserEventRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
    private val mainState: State<StreamingUiState>
) : ViewModelProvider.Factory {
    /**
     * modelClass is not checked, and the unchecked cast assumes a TitleInteractionViewModel is
     * wanted. Login status is read from mainState once, at creation, so an existing instance does
     * not see a later login or logout.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TitleInteractionViewModel(
            movies = movieRepo,
            events = eventRepo,
            isLoggedIn = mainState.value.isLoggedIn(),
            recommendationRefreshCoordinator = recommendationRefreshCoordinator
        ) as T
}
