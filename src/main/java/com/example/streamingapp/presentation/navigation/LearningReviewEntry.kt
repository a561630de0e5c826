/*
 * Shows the learning review for one movie. The movie id comes from the back stack entry, and a
 * factory builds the review view model for that id with the learning and event repositories. The
 * screen's only callback pops the back stack.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.repository.NetworkLearningRepository
import com.example.streamingapp.presentation.learning.LearningReviewScreen
import com.example.streamingapp.presentation.learning.LearningReviewViewModel

internal class LearningReviewEntry(
    private val navController: NavHostController,
    private val learningRepo: NetworkLearningRepository,
    private val eventRepo: DurableUserEventRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing movieId argument leaves the destination empty.
        val movieId = entry.arguments?.getString("movieId") ?: return
        // Keying by id gives movie 7 the key review_7, separate from any other movie's view model.
        val vm: LearningReviewViewModel = viewModel(
            key = "review_$movieId",
            factory = LearningReviewViewModelFactory(movieId, learningRepo, eventRepo),
        )
        LearningReviewScreen(
            viewModel = vm,
            onBack = { navController.popBackStack() },
        )
    }
}
