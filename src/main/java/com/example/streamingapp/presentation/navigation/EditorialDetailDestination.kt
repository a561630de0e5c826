/*
 * Renders the editorial-detail screen for the contentUid taken from the back-stack entry. Its
 * back, details, playlist and person callbacks become pop or navigate calls, each built from the
 * matching AppRoute create helper. The scope parameter is not used.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.editorial.EditorialDetailScreen

internal class EditorialDetailDestination(
    private val editorialRepository: EditorialRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing contentUid stops composition early, so no screen appears.
        val contentUid = entry.arguments?.getString("contentUid")
        if (contentUid == null) return
        // Unlike the playlist-category destination, this screen is not wrapped in key(). Its
        // remembered state therefore stays in place if contentUid changes while this composition
        // stays in the tree.
        EditorialDetailScreen(
            repository = editorialRepository,
            uid = contentUid,
            onBack = remember(navController) { { navController.popBackStack() } },
            onTitle = remember(navController) { { uid -> navController.navigate(AppRoute.RichDetails.create(uid)) } },
            onPlaylist = remember(navController) { { uid -> navController.navigate(AppRoute.Collection.create(uid)) } },
            onPerson = remember(navController) { { id -> navController.navigate(AppRoute.Person.create(id)) } },
        )
    }
}
