/*
 * Builds the home destination of the navigation graph and wires every HomeScreen action to a
 * route. Compose calls an instance for each back stack entry; it loads paged editorial content and
 * a hero, then turns taps into navigation calls. Two counters drive reloads: a local one, bumped
 * by manual refresh or by repository refresh events, and a shared connection-recovery counter.
 * Shortcut handlers write a requested discovery tab or social section into caller-owned state
 * before navigating.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.editorial.EditorialLayout
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.homeEditorialSections
import com.example.streamingapp.domain.discovery.DiscoveryFeatureConfig
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.presentation.discovery.DiscoveryContentTab
import com.example.streamingapp.presentation.editorial.rememberEditorialLayoutPages
import com.example.streamingapp.presentation.home.HomeScreen
import com.example.streamingapp.presentation.home.HomeShortcut
import com.example.streamingapp.presentation.home.HomeViewModel
import com.example.streamingapp.presentation.home.rememberHomeHero
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.StreamingUiState

/**
 * Holds the dependencies and the caller-owned state cells for the home route. It reads the
 * connection and main UI state and writes the requested tab and section cells.
 */
internal class HomeRouteContent(
    private val editorialRepository: EditorialRepository,
    private val internetAvailable: Boolean,
    private val discoveryAvailable: Boolean,
    private val navController: NavHostController,
    private val learningModeEnabled: Boolean,
    private val viewModel: MainViewModel,
    private val homeViewModel: HomeViewModel,
    private val recommendationContextStore: RecommendationContextStore,
    private val navigateProtected: (ProtectedFeature, String) -> Unit,
    private val discoveryConfig: DiscoveryFeatureConfig,
    private val requestedSocialSection: MutableState<DiscoverySection?>,
    private val requestedDiscoveryTab: MutableState<DiscoveryContentTab?>,
    private val personalizationReady: Boolean,
    private val connectionRecoveryRevision: MutableIntState,
    private val connected: MutableState<Boolean>,
    private val mainState: State<StreamingUiState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Bumped on manual refresh; reset whenever the repository identity changes.
        val homeRefresh = rememberSaveable(editorialRepository.identityKey) { mutableIntStateOf(0) }
        var homeRefreshRevision by homeRefresh
        // The reload key is the sum of both counters. For example, local 2 plus recovery 1 gives
        // 3, and a bump to either counter changes the key so the pages load again.
        val pages = rememberEditorialLayoutPages(
            editorialRepository,
            "HOME",
            homeRefreshRevision + connectionRecoveryRevision.intValue,
        )
        // Keyed on repository identity, so a new repository cancels the old collector and starts a
        // fresh one. Each emission from its refresh stream bumps the local counter.
        LaunchedEffect(editorialRepository.identityKey) {
            editorialRefreshLoop(editorialRepository, homeRefresh)
        }
        val pagesState = pages.state
        // Unlike the page loader, the hero gets the two counters separately. Its online flag is
        // true only when the shared connected state and internetAvailable are both true.
        val (hero, refreshHero) = rememberHomeHero(
            editorialRepository,
            homeRefreshRevision,
            connectionRecoveryRevision.intValue,
            connected.value && internetAvailable,
        )
        // When discovery is unavailable, this passes null rather than a no-op lambda.
        val onOpenDiscovery: (() -> Unit)? = if (discoveryAvailable) {
            { navController.navigateSingleTop(AppRoute.Discovery.route) }
        } else {
            null
        }
        // Dictionary access needs both discovery and learning mode; if either flag is off, the
        // callback is null.
        val onOpenDictionary: (() -> Unit)? = if (discoveryAvailable && learningModeEnabled) {
            { navController.navigate(AppRoute.Dictionary.route) }
        } else {
            null
        }
        // Reading mainState.value during composition subscribes this content to that state. A
        // missing page result falls back to an empty EditorialLayout for section building, so the
        // home feed still renders.
        val savedCatalogSliders = mainState.value.savedCatalogSliders
        // Social previews are not part of the home feed.
        val sections = homeEditorialSections(pagesState.content ?: EditorialLayout())
            .filter { it.kind != "SOCIAL_PREVIEW" }
        // This is false when there is no content or no pagination info, which stops further page
        // loading.
        val hasMore = pagesState.content?.pagination?.hasMore == true

        // Arguments are positional, so their order must match the HomeScreen parameter list
        // exactly.
        HomeScreen(
            homeViewModel,
            { item: RecommendationItem ->
                homeViewModel.onRecommendationOpened(item)
                // The attribution is stored under the movie id before navigating, so the context
                // is already in the store when the details route opens. Items without attribution
                // store nothing.
                item.attribution?.let { attribution ->
                    recommendationContextStore.put(
                        item.movie.id,
                        RecommendationNavigationContext(attribution, item.reason),
                    )
                }
                // Opening details is an ordinary navigate, not single-top, so repeated taps can
                // stack detail screens.
                navController.navigate(AppRoute.Details.create(item.movie.id))
            },
            { item: RecommendationItem ->
                homeViewModel.onRecommendationOpened(item)
                item.attribution?.let { attribution ->
                    recommendationContextStore.put(
                        item.movie.id,
                        RecommendationNavigationContext(attribution, item.reason),
                    )
                }
                // Playback goes through navigateProtected with ONLINE_PLAYBACK instead of calling
                // the controller directly.
                navigateProtected(ProtectedFeature.ONLINE_PLAYBACK, AppRoute.Player.create(item.movie.id))
            },
            { playlistId: String -> navController.navigate(AppRoute.Collection.create(playlistId)) },
            onOpenDiscovery,
            null,
            onOpenDictionary,
            { navController.navigate(AppRoute.TrendExplorer.route) },
            savedCatalogSliders,
            { movie: Movie -> navController.navigate(AppRoute.Details.create(movie.id, "user_filter")) },
            viewModel::removeCatalogSlider,
            discoveryConfig,
            {
                // This asks the view model to refresh, then bumps the local counter. The bump
                // changes both the page key and the hero's refresh input.
                viewModel.refreshHome()
                homeRefreshRevision += 1
            },
            sections,
            { id: String -> navController.navigate(AppRoute.EditorialDetail.create(id)) },
            { id: String -> navController.navigate(AppRoute.Collection.create(id)) },
            { id: String -> navController.navigate(AppRoute.RichDetails.create(id)) },
            { id: String -> navController.navigate(AppRoute.EditorialShorts.create(id)) },
            { uid: String ->
                if (uid == "home_latest_playlist") {
                    // This one slot uid opens the Discovery tab instead of a slot browse screen.
                    navController.navigateSingleTop(AppRoute.Discovery.route)
                } else {
                    navController.navigate(AppRoute.EditorialBrowse.create("SLOT", uid))
                }
            },
            hasMore,
            pages.loadingMore,
            pages.more,
            { id: String -> navController.navigate(AppRoute.CinematicProfile.create(id)) },
            { id: String -> navController.navigate(AppRoute.SocialReview.create(id)) },
            { section: HomeSection -> navController.navigate(AppRoute.HomeSectionCatalog.create(section.id)) },
            { shortcut: HomeShortcut ->
                if (shortcut == HomeShortcut.NEARBY_TASTES) {
                    // The section is set before navigating, so it is already in place when Chats
                    // opens.
                    requestedSocialSection.value = DiscoverySection.NEARBY_TASTES
                    navController.navigateSingleTop(AppRoute.Chats.route)
                } else {
                    // Short videos map to the POSTS tab, and any other shortcut falls back to ALL.
                    requestedDiscoveryTab.value = when (shortcut) {
                        HomeShortcut.TITLES -> DiscoveryContentTab.TITLES
                        HomeShortcut.PLAYLISTS -> DiscoveryContentTab.PLAYLISTS
                        HomeShortcut.SHORT_VIDEOS -> DiscoveryContentTab.POSTS
                        else -> DiscoveryContentTab.ALL
                    }
                    navController.navigateSingleTop(AppRoute.Discovery.route)
                }
            },
            personalizationReady,
            hero,
            refreshHero,
            { id: String -> navigateProtected(ProtectedFeature.ONLINE_PLAYBACK, AppRoute.Player.create(id)) },
        )
    }
}
