/*
 * Shows the support screen and lets it open a ticket's detail route by id. The screen can start on
 * a category taken from the navigation arguments.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.profile.SupportScreen
import com.example.streamingapp.presentation.profile.SupportViewModel

class SupportRoute(
    private val supportViewModel: SupportViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val viewModel = supportViewModel
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onTicket = remember(navController) { { id: String -> navController.navigate(AppRoute.SupportTicketDetail.create(id)) } }
        // A missing or blank category argument becomes null, so the screen gets no initial
        // category instead of an empty one. For example, "billing" passes through unchanged, while
        // "  " becomes null.
        val route = entry.arguments?.getString("category")?.takeIf { it.isNotBlank() }
        SupportScreen(
            viewModel = viewModel,
            onBack = onBack,
            onTicketOpen = onTicket,
            initialCategoryId = route
        )
    }
}
