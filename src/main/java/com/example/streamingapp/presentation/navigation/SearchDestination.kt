/*
 * Shows the search screen and turns its result, details and support callbacks into navigation
 * calls on the controller. All state lives in the shared MainViewModel. The scope and entry
 * parameters are not read.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.SearchScreen

internal class SearchDestination(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // onDetails tags the route with "search" as its source, and onSupport always opens support
        // with "movie_request". onOpenResult sends kind "playlist" to Collection and every other
        // kind, including unknown ones, to EditorialDetail.
        SearchScreen(
            viewModel = viewModel,
            onDetails = remember(navController) { { uid -> navController.navigate(AppRoute.Details.create(uid, "search")) } },
            onSupport = remember(navController) { { navController.navigate(AppRoute.Support.create("movie_request")) } },
            onOpenResult = remember(navController) {
                { id, kind ->
                    if (kind == "playlist") navController.navigate(AppRoute.Collection.create(id))
                    else navController.navigate(AppRoute.EditorialDetail.create(id))
                }
            },
        )
    }
}
