/*
 * Renders the smart playlist detail destination: it reads the playlist id from the back stack
 * entry, gets a view model built by a factory that holds both repositories, and gives the screen
 * callbacks that lead back into navigation. Playback goes through navigateProtected with
 * ONLINE_PLAYBACK instead of a direct navigate, while details and back use the controller
 * directly.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.presentation.recommendation.SmartPlaylistDetailScreen
import com.example.streamingapp.presentation.recommendation.SmartPlaylistDetailViewModel

internal class SmartPlaylistDetailEntry(
    private val navController: NavHostController,
    private val navigateProtected: (ProtectedFeature, String) -> Unit,
    private val recommendationRepo: RemoteRecommendationRepository,
    private val eventRepo: DurableUserEventRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // With no playlistId argument the composable returns before any view model or screen is
        // created.
        val id = entry.arguments?.getString("playlistId") ?: return
        // The key ties the instance to the id, so id 42 uses playlist_42 and a different id gets
        // its own view model.
        val vm: SmartPlaylistDetailViewModel = viewModel(
            key = "playlist_$id",
            factory = SmartPlaylistDetailViewModelFactory(id, recommendationRepo, eventRepo),
        )
        SmartPlaylistDetailScreen(
            viewModel = vm,
            onMovieClick = { navController.navigate(AppRoute.Details.create(it)) },
            onPlay = { navigateProtected(ProtectedFeature.ONLINE_PLAYBACK, AppRoute.Player.create(it)) },
            onBack = { navController.popBackStack() },
        )
    }
}
