/*
 * Builds the cinematic profile destination for the user whose id arrives in the back stack entry's
 * userUid argument. It creates a PeopleDiscoveryViewModel through PeopleDiscoveryViewModelFactory
 * and passes it, with the uid, to CinematicProfileScreen. Each screen callback either pushes a new
 * route built by an AppRoute helper or, on back, pops this one.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.discovery.CinematicProfileScreen
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

internal class CinematicProfileRoute(
    private val navController: NavHostController,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val discoveryRepo: RemoteDiscoveryRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Without a user id there is nothing to show.
        val uid = entry.arguments?.getString("userUid") ?: return

        // The key includes the uid, so each profile gets its own ViewModel within the same store
        // owner. A uid of abc yields the key cinematic_profile_abc, and a different uid never
        // shares that state.
        val discoveryViewModel: PeopleDiscoveryViewModel =
            viewModel(
                key = "cinematic_profile_$uid",
                factory = PeopleDiscoveryViewModelFactory(peopleDiscoveryRepo, discoveryRepo, recommendationRefreshCoordinator)
            )
        // Opening another cinematic profile from here navigates instead of replacing this entry.
        // Profiles therefore stack on the back stack, and back returns to the previous profile.
        CinematicProfileScreen(
            userUid = uid,
            viewModel = discoveryViewModel,
            onBack = { navController.popBackStack() },
            onOpenCollection = { safeUid ->
                navController.navigate(AppRoute.Collection.create(safeUid))
            },
            onOpenRichDetails = { tmdbId ->
                navController.navigate(AppRoute.RichDetails.create(tmdbId))
            },
            onOpenSocialReview = { tmdbId ->
                navController.navigate(AppRoute.SocialReview.create(tmdbId))
            },
            onOpenChat = { chatUid ->
                navController.navigate(AppRoute.ChatConversation.create(chatUid))
            },
            onOpenCinematicProfile = { cinematicUid ->
                navController.navigate(AppRoute.CinematicProfile.create(cinematicUid))
            }
        )
    }

}
