/*
 * Renders the playlist-category screen for one back-stack entry. It reads the category uid and
 * title from the entry's arguments and maps the screen's callbacks onto navigation calls, except
 * playback, which goes to the injected callback. The animation scope is accepted but not used.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.editorial.PlaylistCategoryScreen

internal class PlaylistCategoryDestination(
    private val editorialRepository: EditorialRepository,
    private val navController: NavHostController,
    private val openEditorialPlaylistPlayback: (EditorialContent) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Without a categoryUid argument, invoke returns and composes nothing, so the destination
        // stays blank.
        val categoryUid = entry.arguments?.getString("categoryUid")
        if (categoryUid == null) return
        // Keying on both the repository's identityKey and the uid throws away the screen's
        // remembered state whenever either one changes. This keeps state from one category or
        // repository from leaking into the next.
        key(editorialRepository.identityKey, categoryUid) {
            // A missing title becomes an empty string. Each lambda is remembered per
            // navController, so recompositions pass the same instances.
            PlaylistCategoryScreen(
                repository = editorialRepository,
                categoryUid = categoryUid,
                title = entry.arguments?.getString("title").orEmpty(),
                onBack = remember(navController) { { navController.popBackStack() } },
                onPlaylist = remember(navController) { { navController.navigate(AppRoute.Collection.create(it)) } },
                onComparison = remember(navController) { { navController.navigate(AppRoute.EditorialDetail.create(it)) } },
                onContent = openEditorialPlaylistPlayback,
            )
        }
    }
}
