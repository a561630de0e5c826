/*
 * Connects the smart playlists screen to navigation: it gets a SmartPlaylistsViewModel from the
 * two repositories and gives SmartPlaylistsScreen callbacks to open a playlist's detail or go back.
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
import com.example.streamingapp.presentation.recommendation.SmartPlaylistsScreen
import com.example.streamingapp.presentation.recommendation.SmartPlaylistsViewModel

@Composable
fun AnimatedContentScope.SmartPlaylistsRoute(
    navController: NavHostController,
    recommendationRepo: RemoteRecommendationRepository,
    eventRepo: DurableUserEventRepository,
    backStackEntry: NavBackStackEntry,
) {
    // The factory is rebuilt on every recomposition but used only when no model exists yet in the
    // current ViewModelStoreOwner.
    val model: SmartPlaylistsViewModel = viewModel(
        factory = SmartPlaylistsViewModelFactory(recommendationRepo, eventRepo)
    )
    // Remembered per navController, so the screen receives the same callback instance across
    // recompositions.
    val onOpenCollection = remember(navController) { { id: String -> navController.navigate(AppRoute.SmartPlaylistDetail.create(id)) } }
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    SmartPlaylistsScreen(model, onOpenCollection, onBack)
}
