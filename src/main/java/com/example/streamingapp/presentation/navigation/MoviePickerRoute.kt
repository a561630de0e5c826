/*
 * Connects the movie picker screen to navigation: it gets a MoviePickerViewModel built from the
 * two repositories and gives MoviePickerScreen callbacks for details, playback and back.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.presentation.recommendation.MoviePickerScreen
import com.example.streamingapp.presentation.recommendation.MoviePickerViewModel

@Composable
fun AnimatedContentScope.MoviePickerRoute(
    navController: NavHostController,
    navigateProtected: (ProtectedFeature, String) -> Unit,
    recommendationRepo: RemoteRecommendationRepository,
    eventRepo: DurableUserEventRepository,
    backStackEntry: NavBackStackEntry,
) {
    // viewModel() calls the factory only when the current ViewModelStoreOwner has no instance yet,
    // so repositories passed on later recompositions do not replace the existing model.
    val model: MoviePickerViewModel = viewModel(
        factory = MoviePickerViewModelFactory(recommendationRepo, eventRepo)
    )
    val onOpenDetails = remember(navController) { { id: String -> navController.navigate(AppRoute.Details.create(id)) } }
    // Playback is gated: the feature and the player route go to navigateProtected rather than to
    // navController.
    val onPlay = remember(navigateProtected) { { id: String -> navigateProtected(ProtectedFeature.ONLINE_PLAYBACK, AppRoute.Player.create(id)) } }
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    MoviePickerScreen(model, onOpenDetails, onPlay, onBack)
}
