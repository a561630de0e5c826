/*
 * Shows the playlists screen backed by the view model passed in, and navigates to a collection
 * when the screen reports a uid.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.PlaylistsScreen

internal class PlaylistsDestination(
    private val viewModel: MainViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PlaylistsScreen(
            viewModel = viewModel,
            onPlaylistClick = { uid -> navController.navigate(AppRoute.Collection.create(uid)) }
        )
    }
}
