/*
 * Shows one broadcast message chosen by the messageId navigation argument. It uses the inbox view
 * model type and the same back and update callbacks as the inbox route.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.profile.BroadcastDetailScreen
import com.example.streamingapp.presentation.profile.BroadcastInboxViewModel

class BroadcastDetailRoute(
    private val broadcastViewModel: BroadcastInboxViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Without a messageId argument the function returns before composing anything, so the
        // destination stays blank instead of opening a screen with no message.
        val messageId = entry.arguments?.getString("messageId") ?: return
        val viewModel = broadcastViewModel
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onUpdate = remember(navController) { { navController.navigate(AppRoute.AppUpdate.route) } }
        BroadcastDetailScreen(viewModel, messageId, onBack, onUpdate)
    }
}
