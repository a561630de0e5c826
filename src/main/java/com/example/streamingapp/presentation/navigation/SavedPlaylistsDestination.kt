/*
 * Adapts SavedPlaylistsScreen into a navigation destination. The repository goes straight to the
 * screen, and the screen's three callbacks are mapped onto the back stack.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.profile.SavedPlaylistsScreen

internal class SavedPlaylistsDestination(
    private val repository: EditorialRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Back pops the top entry, a playlist id opens the collection route, and a movie id opens
        // the rich-details route.
        SavedPlaylistsScreen(
            repository = repository,
            onBack = { navController.popBackStack() },
            onOpenPlaylist = { id -> navController.navigate(AppRoute.Collection.create(id)) },
            onOpenMovie = { id -> navController.navigate(AppRoute.RichDetails.create(id)) }
        )
    }
}
