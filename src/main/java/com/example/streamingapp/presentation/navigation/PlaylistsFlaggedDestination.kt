/*
 * Shows the playlists screen with importedOnly switched on. It uses the view model passed in and
 * opens a collection route when the screen reports a uid.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.PlaylistsScreen

internal class PlaylistsFlaggedDestination(
    private val viewModel: MainViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Everything except importedOnly = true matches PlaylistsDestination, so a change to
        // collection navigation must be made in both places.
        PlaylistsScreen(
            vm = viewModel,
            importedOnly = true,
            onCollection = { uid -> navController.navigate(AppRoute.Collection.create(uid)) }
        )
    }
}
