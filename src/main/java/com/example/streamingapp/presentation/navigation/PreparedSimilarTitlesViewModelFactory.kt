/*
 * Lets the Android ViewModel provider build a PreparedSimilarTitlesViewModel from the
 * recommendation repository and refresh coordinator this factory holds.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.presentation.discovery.PreparedSimilarTitlesViewModel
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

internal class PreparedSimilarTitlesViewModelFactory(
    private val recommendationRepo: RemoteRecommendationRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
) : ViewModelProvider.Factory {
    /**
     * modelClass is never consulted and the cast to T is unchecked, so this factory must only be
     * asked for PreparedSimilarTitlesViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PreparedSimilarTitlesViewModel(
            recommendationRepo,
            recommendationRefreshCoordinator
        ) as T
}
