/*
 * Renders the social-review destination. It reads the reviewUid argument from the back-stack
 * entry, gets a SocialReviewViewModel scoped to that uid from the current ViewModelStoreOwner, and
 * hands it to SocialReviewScreen with two navigation callbacks. The callbacks are remembered, so
 * they are rebuilt only on the first composition or when a different NavHostController instance
 * arrives.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.discovery.SocialReviewScreen
import com.example.streamingapp.presentation.chat.discovery.SocialReviewViewModel

/** Destination for a single social review, keyed by its reviewUid argument. */
internal class SocialReviewRoute(
    private val navController: NavHostController,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // If the entry carries no reviewUid argument, the screen is skipped and this destination
        // draws nothing.
        val reviewUid = entry.arguments?.getString("reviewUid") ?: return
        // Keying the ViewModel by uid gives each review its own instance in the same store
        // owner. For uid "r42" the key is "social_review_r42", so opening a second review
        // never reuses the first one's state. A new factory is built on every composition, but
        // viewModel calls it only when nothing is stored under the key yet.
        val viewModel: SocialReviewViewModel = viewModel(
            key = "social_review_" + reviewUid,
            factory = SocialReviewViewModelFactory(peopleDiscoveryRepo),
        )
        SocialReviewScreen(
            reviewUid,
            viewModel,
            // Opening a profile pushes the CinematicProfile destination, built from the tapped
            // uid, on top of this review.
            remember(navController) { { openUid: String -> navController.navigate(AppRoute.CinematicProfile.create(openUid)) } },
            // Back removes the current top entry from the stack.
            remember(navController) { { navController.popBackStack(); Unit } },
        )
    }
}
