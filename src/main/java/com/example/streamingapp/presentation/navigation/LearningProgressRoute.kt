/*
 * Shows the learning progress screen with a view model supplied through the constructor, plus a
 * back action that pops the navigation stack.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.profile.LearningProgressScreen
import com.example.streamingapp.presentation.profile.LearningProgressViewModel

class LearningProgressRoute(
    private val learningProgressViewModel: LearningProgressViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // No view model is created per back-stack entry here, so its lifetime and state belong to
        // whoever built this route.
        val viewModel = learningProgressViewModel
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        LearningProgressScreen(viewModel, onBack)
    }
}
