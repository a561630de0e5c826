/*
 * Shows the blog screen, ignoring the entry's arguments, and opens the details route for whichever
 * uid the screen reports.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.screens.BlogScreen

internal class BlogDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Uses the Details route, not the RichDetails route that the editorial destinations use.
        BlogScreen(onDetails = { uid -> navController.navigate(AppRoute.Details.create(uid)) })
    }
}
