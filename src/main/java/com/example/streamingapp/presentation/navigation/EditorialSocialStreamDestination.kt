/*
 * Renders the editorial social stream for one navigation entry. It reads the initial uid argument
 * and turns each screen callback into a call on the navigation controller. The caller invokes the
 * instance from a composable route, passing the entry's scope and back-stack entry.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.editorial.EditorialSocialStreamScreen

internal class EditorialSocialStreamDestination(
    private val editorialRepository: EditorialRepository,
    private val navController: NavHostController,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Keying on the repository's identity key disposes and rebuilds the screen, with all its
        // remembered state, whenever that key changes between recompositions.
        key(editorialRepository.identityKey) {
            // A missing argument is passed on as an empty string rather than skipping the screen.
            val initialUid = entry.arguments?.getString("initialUid") ?: ""
            EditorialSocialStreamScreen(
                repository = editorialRepository,
                initialUid = initialUid,
                onBack = { navController.popBackStack() },
                onTitle = { mediaUid -> navController.navigate(AppRoute.RichDetails.create(mediaUid)) },
                onPlaylist = { uid -> navController.navigate(AppRoute.Collection.create(uid)) },
                onContent = { uid -> navController.navigate(AppRoute.EditorialDetail.create(uid)) },
                onSignIn = { navController.navigateSingleTop(AppRoute.Login.route) },
                people = peopleDiscoveryRepo,
                onProfile = { uid -> navController.navigate(AppRoute.CinematicProfile.create(uid)) }
            )
        }
    }
}
