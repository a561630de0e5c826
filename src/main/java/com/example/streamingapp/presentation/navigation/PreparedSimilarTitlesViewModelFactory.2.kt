/*
 * Builds PreparedSimilarTitlesViewModel instances for a ViewModelProvider, injecting the remote
 * recommendation repository and the refresh coordinator the factory was constructed with.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.presentation.discovery.PreparedSimilarTitlesViewModel
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

internal class PreparedSimilarTitlesViewModelFactory(
    private val recommendationRepo: RemoteRecommendationRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator
) : ViewModelProvider.Factory {
    /**
     * The requested modelClass is ignored and the result is cast to T without a check, so this
     * factory must only be asked for a PreparedSimilarTitlesViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PreparedSimilarTitlesViewModel(
            repository = recommendationRepo,
            recommendationRefreshCoordinator = recommendationRefreshCoordinator
        ) as T
}
