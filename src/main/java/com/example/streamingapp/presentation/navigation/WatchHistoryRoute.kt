/*
 * Renders the watch history destination: it builds the view model from the injected movie
 * repository and hands the screen callbacks that either pop the back stack or open the rich
 * details route for the chosen item.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.domain.model.WatchHistoryItem
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.profile.WatchHistoryScreen
import com.example.streamingapp.presentation.profile.WatchHistoryViewModel

class WatchHistoryRoute(
    private val navController: NavHostController,
    private val movieRepo: MovieRepository
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // The view model is built from the movie repository by an inline factory
        val viewModel = viewModel<WatchHistoryViewModel>(
            factory = object : ViewModelProvider.Factory {
                // The cast is unchecked because create ignores modelClass and always returns a
                // WatchHistoryViewModel, which is the only class viewModel asks this factory for.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    WatchHistoryViewModel(movieRepo) as T
            }
        )
        // Typed () -> Unit so the Boolean from popBackStack is dropped, and keyed on navController
        // so recompositions keep the same lambda.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onItemClick = remember(navController) {
            { item: WatchHistoryItem ->
                navController.navigate(AppRoute.RichDetails.create(item.seriesId ?: item.movieId))
            }
        }
        WatchHistoryScreen(viewModel, onBack, onItemClick)
    }
}
