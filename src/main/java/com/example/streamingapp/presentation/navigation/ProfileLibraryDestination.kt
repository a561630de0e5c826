/*
 * Adapts ProfileLibraryScreen into a navigation destination. Its invoke ignores the animation
 * scope and back-stack entry, passes the held ProfileViewModel through unchanged, and turns a
 * clicked title into navigation to the rich-details route built from that movie's id.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.presentation.profile.ProfileLibraryScreen
import com.example.streamingapp.presentation.profile.ProfileViewModel

private class ProfileLibraryDestination(
    private val profileViewModel: ProfileViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Only the id leaves the clicked movie object; the rest stays with the screen.
        ProfileLibraryScreen(
            viewModel = profileViewModel,
            onOpen = { movie -> navController.navigate(AppRoute.RichDetails.create(movie.id)) }
        )
    }
}
