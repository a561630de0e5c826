/*
 * Builds the TitleInteractionViewModel for the ViewModel provider from the movie and durable event
 * repositories, the refresh coordinator and the main UI state.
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
    private val mainState: State<StreamingUiState>,
) : ViewModelProvider.Factory {
    /**
     * isLoggedIn is read from mainState only once, when the provider creates the model, so a later
     * login or logout does not reach an existing instance; modelClass is ignored and the cast to T
     * is unchecked.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TitleInteractionViewModel(
            movieRepo,
            eventRepo,
            mainState.value.isLoggedIn,
            recommendationRefreshCoordinator
        ) as T
}
