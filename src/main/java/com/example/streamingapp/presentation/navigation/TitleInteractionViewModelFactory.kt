/*
 * Creates TitleInteractionViewModel instances for the view model provider, passing in the movie
 * and event repositories, the recommendation refresh coordinator and the current login flag.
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

/**
 * Factory for TitleInteractionViewModel. The logged-in flag is read from
 * the main state when the view model is created.
 */
internal class TitleInteractionViewModelFactory(
    private val movieRepo: MovieRepository,
    private val eventRepo: DurableUserEventRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
    private val mainState: State<StreamingUiState>,
) : ViewModelProvider.Factory {
    /**
     * isLoggedIn is passed as a plain Boolean, so the view model keeps the value from creation
     * time; modelClass is ignored, and the unchecked cast fits only requests for
     * TitleInteractionViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TitleInteractionViewModel(
            movieRepo,
            eventRepo,
            mainState.value.isLoggedIn,
            recommendationRefreshCoordinator,
        ) as T
}
