/*
 * Shows the broadcast inbox with a view model supplied through the constructor, passing callbacks
 * to go back or to open the app update route.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.profile.BroadcastInboxScreen
import com.example.streamingapp.presentation.profile.BroadcastInboxViewModel

class BroadcastInboxRoute(
    private val broadcastViewModel: BroadcastInboxViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        val viewModel = broadcastViewModel
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Navigates to the plain route string of AppRoute.AppUpdate. Remembering on navController
        // keeps the callback stable, so the screen does not get a new lambda on each
        // recomposition.
        val onUpdate = remember(navController) { { navController.navigate(AppRoute.AppUpdate.route) } }
        BroadcastInboxScreen(viewModel, onBack, onUpdate)
    }
}
