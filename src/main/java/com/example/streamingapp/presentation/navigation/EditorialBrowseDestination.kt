/*
 * Renders the editorial browse screen for a type and uid taken from the back-stack entry. Each
 * outgoing action is wired to a route on the navigation controller. Playlist playback is not
 * routed here: the callback given at construction goes straight to the screen.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.editorial.EditorialBrowseScreen

internal class EditorialBrowseDestination(
    private val editorialRepository: EditorialRepository,
    private val navController: NavHostController,
    private val openEditorialPlaylistPlayback: (EditorialContent) -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // If either the type or the uid argument is absent, the function returns before composing
        // anything, so the destination shows nothing instead of failing.
        val type = entry.arguments?.getString("type") ?: return
        val uid = entry.arguments?.getString("uid") ?: return
        // Type and uid join the identity key, so reusing this composable with different arguments
        // recreates the screen's state instead of carrying over the previous one.
        key(editorialRepository.identityKey, type, uid) {
            EditorialBrowseScreen(
                repository = editorialRepository,
                type = type,
                uid = uid,
                onBack = { navController.popBackStack() },
                onContent = { detailUid -> navController.navigate(AppRoute.EditorialDetail.create(detailUid)) },
                onPlaylist = { collectionUid -> navController.navigate(AppRoute.Collection.create(collectionUid)) },
                onTitle = { mediaUid -> navController.navigate(AppRoute.RichDetails.create(mediaUid)) },
                onShort = { editorialUid -> navController.navigate(AppRoute.EditorialShorts.create(editorialUid)) },
                onSectionClick = { actorUid -> navController.navigate(AppRoute.CinematicProfile.create(actorUid)) },
                onMoreClick = { reviewUid -> navController.navigate(AppRoute.SocialReview.create(reviewUid)) },
                onContentClick = openEditorialPlaylistPlayback
            )
        }
    }
}
