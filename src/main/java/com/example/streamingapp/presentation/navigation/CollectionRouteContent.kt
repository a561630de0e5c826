/*
 * Builds the collection screen for one back-stack entry. It reads the collection id from the
 * entry's arguments, loads related editorial content for that id, and gets a playlist view model
 * scoped to the same id. It then passes the id, view model and editorial data to CollectionScreen,
 * along with navigation callbacks. Playback goes through navigateProtected under the
 * online-playback feature; every other callback navigates or pops directly on navController.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.details.PublicPlaylistViewModel
import com.example.streamingapp.presentation.editorial.rememberRelatedEditorial

/**
 * Keeps the repositories and navigation handles that invoke needs, so a call site only supplies
 * the animation scope and the back-stack entry.
 */
internal class CollectionRouteContent(
    private val editorialRepository: EditorialRepository,
    private val navController: NavHostController,
    private val navigateProtected: (ProtectedFeature, String) -> Unit,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val movieRepo: MovieRepository
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // With no collectionId argument the route renders nothing and returns early; the editorial
        // lookup, view-model key and screen all depend on colId.
        val colId = entry.arguments?.getString("collectionId") ?: return
        val editorial = rememberRelatedEditorial(
            repository = editorialRepository,
            playlistUid = colId
        )
        // One view model per playlist, keyed by its collection id
        val pvm: PublicPlaylistViewModel = viewModel(
            key = "public_playlist_$colId",
            factory = object : ViewModelProvider.Factory {
                // The cast is unchecked because create ignores modelClass and always builds a
                // PublicPlaylistViewModel, which matches the declared type of pvm.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    PublicPlaylistViewModel(peopleDiscoveryRepo, movieRepo) as T
            }
        )
        // Until editorial content arrives, the screen gets an empty related list and a default
        // pagination, so it can render at once. "View all" opens the editorial browser with
        // "PLAYLIST" and this colId.
        com.example.streamingapp.presentation.details.CollectionScreen(
            collectionId = colId,
            vm = pvm,
            onBack = { navController.popBackStack() },
            onOpenDetails = { navController.navigate(com.example.streamingapp.presentation.navigation.AppRoute.Details.create(it)) },
            onPlay = { titleUid, playlistUid, sessionId ->
                val route = com.example.streamingapp.presentation.navigation.AppRoute.Player.create(
                    titleUid,
                    playlistUid = playlistUid,
                    playlistSessionId = sessionId
                )
                navigateProtected(ProtectedFeature.ONLINE_PLAYBACK, route)
            },
            onOpenProfile = { navController.navigate(com.example.streamingapp.presentation.navigation.AppRoute.CinematicProfile.create(it)) },
            related = editorial.value.content?.items ?: emptyList(),
            relatedPagination = editorial.value.content?.pagination
                ?: com.example.streamingapp.data.editorial.EditorialPagination(),
            onOpenRelated = { id -> navController.navigate(com.example.streamingapp.presentation.navigation.AppRoute.EditorialDetail.create(id)) },
            onOpenShorts = { id -> navController.navigate(com.example.streamingapp.presentation.navigation.AppRoute.EditorialShorts.create(id)) },
            onViewAllRelated = {
                navController.navigate(
                    com.example.streamingapp.presentation.navigation.AppRoute.EditorialBrowse.create(
                        "PLAYLIST", colId
                    )
                )
            },
            editorialRepository = editorialRepository
        )
    }
}
