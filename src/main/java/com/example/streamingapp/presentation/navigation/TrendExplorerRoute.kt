/*
 * Composable navigation destination that gets the trend explorer view model through the custom
 * factory and renders the trend screen. A movie tap navigates to the details route for that movie
 * id, with the trend explorer origin tag.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.recommendation.RemoteTrendAnalyticsRepository
import com.example.streamingapp.presentation.trend.TrendExplorerScreen
import com.example.streamingapp.presentation.trend.TrendExplorerViewModel

class TrendExplorerRoute(
    private val navController: NavHostController,
    private val trendAnalyticsRepo: RemoteTrendAnalyticsRepository,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A new factory is built on every recomposition, but viewModel returns the instance
        // already stored for the owner, so the factory only runs when that instance is first
        // created.
        val trendFactory = TrendViewModelFactory(trendAnalyticsRepo)
        val trendViewModel = viewModel<TrendExplorerViewModel>(
            factory = trendFactory,
        )
        TrendExplorerScreen(
            viewModel = trendViewModel,
            onMovieClick = { movieId ->
                navController.navigate(AppRoute.Details.create(movieId, "trend_explorer"))
            },
        )
    }
}
