/*
 * Builds the Discovery destination from a set of shared dependencies and state holders. Everything
 * is scoped to the editorial repository's identity key: a people-discovery view model, a saved
 * page counter, and a set of fresh section identifiers fetched from the server for the "DISCOVER"
 * layout. The page counter is shared by the refresh effect, the fresh-value fetch, the advance
 * effect and the retry callback, and raising it drives both layout paging and refetching. The
 * paged sections, filtered by the fresh set, go to DiscoveryScreen together with navigation
 * callbacks. The social profile popup is drawn on top and shares the same people-discovery view
 * model.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.discovery.DiscoverySocialProfilePopup
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.presentation.components.rememberFreshServerValue
import com.example.streamingapp.presentation.discovery.DiscoveryContentTab
import com.example.streamingapp.presentation.discovery.DiscoveryScreen
import com.example.streamingapp.presentation.discovery.DiscoveryViewModel
import com.example.streamingapp.presentation.editorial.rememberEditorialLayoutPages
import com.example.streamingapp.presentation.profile.ProfileUiState
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds references captured from the host, so every state read in invoke happens during
 * composition and recomposes when that state changes.
 */
internal class DiscoveryRouteContent(
    private val editorialRepository: EditorialRepository,
    private val internetAvailable: Boolean,
    private val navController: NavHostController,
    private val discoveryViewModel: DiscoveryViewModel?,
    private val eventRetryScope: CoroutineScope,
    private val categoryDrawerState: DrawerState,
    private val mainViewModel: MainViewModel,
    private val chatAccessState: MutableState<ChatAccessPolicy>,
    private val requestedDiscoveryTabState: MutableState<DiscoveryContentTab?>,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val discoveryRepo: RemoteDiscoveryRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
    private val connectionRecoveryRevisionState: MutableIntState,
    private val connectedState: MutableState<Boolean>,
    private val headerProfileState: State<ProfileUiState>,
    private val mainState: State<StreamingUiState>,
) {

        @Composable
        fun invoke(
            animatedVisibilityScope: AnimatedContentScope,
            backStackEntry: NavBackStackEntry
        ) {
            // This key scopes the view model key, the saved page, the fresh-value owner and the
            // remembered identifiers, so a change of identity starts all of them afresh.
            val discoverOwnerKey = editorialRepository.identityKey
            // Adding the owner key to the view model key means each identity gets its own instance
            // in the same store, rather than reusing the one created for an earlier identity.
            val peopleDiscoveryViewModel: PeopleDiscoveryViewModel = viewModel(
                key = "discovery_playlist_profiles_$discoverOwnerKey",
                factory = object : ViewModelProvider.Factory {
                    // The cast is needed because create is generic, yet this factory always
                    // returns a PeopleDiscoveryViewModel whatever modelClass asks for.
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        PeopleDiscoveryViewModel(
                            peopleDiscoveryRepo,
                            discoveryRepo,
                            recommendationRefreshCoordinator
                        ) as T
                },
            )

            // Saved across configuration changes and reset to 0 when the owner key changes. It is
            // raised by the advance effect and by the retry callback, and set back to 0 by the
            // refresh effect.
            var page by rememberSaveable(discoverOwnerKey) { mutableIntStateOf(0) }
            // The third argument is page plus the recovery revision, so raising either one changes
            // the value passed. For example, page 1 with revision 0 passes 1, and after a retry
            // page 2 passes 2.
            val discoverPages = rememberEditorialLayoutPages(
                editorialRepository,
                "DISCOVER",
                page + connectionRecoveryRevisionState.intValue
            )
            // Runs once for each owner key. When shouldRefreshEditorialPages allows it, page
            // returns to 0 before the repository reloads playlists and layouts.
            LaunchedEffect(discoverOwnerKey) {
                if (shouldRefreshEditorialPages(editorialRepository)) {
                    page = 0
                    editorialRepository.refreshPlaylistsAndEditorialLayouts()
                }
            }

            val discoverState = discoverPages.state
            // Counts as online only when the connected flag and the internet availability flag are
            // both true.
            val hasNetworkForDiscoverSet = connectedState.value && internetAvailable
            // Refetched when the owner, the online flag or page changes. A null result switches
            // freshroll off and, through the filter below, hides every editorial section.
            val discoverFreshSections: Set<String>? = rememberFreshServerValue(
                key = discoverOwnerKey,
                connected = hasNetworkForDiscoverSet,
                refreshKey = page
            ) {
                editorialRepository.getFreshServerVisibleSections("DISCOVER")
            }
            var freshServerSectionUids by remember(discoverOwnerKey) { mutableStateOf<Set<String>?>(null) }
            // Runs again whenever the fresh set changes. If shouldAdvanceEditorialFreshWindow
            // approves the new result together with the current layout error, page is raised,
            // which changes both the layout key and the refreshKey and starts another fetch.
            LaunchedEffect(discoverFreshSections) {
                freshServerSectionUids = discoverFreshSections
                if (
                    shouldAdvanceEditorialFreshWindow(
                        result = discoverFreshSections,
                        error = discoverState.error
                    )
                ) {
                    page += 1
                }
            }
            // Null when no profile is loaded.
            val profileAvatarUrl = headerProfileState.value.profile?.avatarUrl
            val recoveryKey = connectionRecoveryRevisionState.intValue

            // requireNotNull throws IllegalArgumentException when discoveryViewModel is null, so
            // this destination must only be composed once that view model exists.
            DiscoveryScreen(
                viewModel = requireNotNull(discoveryViewModel),
                onProgramClick = {
                    navController.navigate(
                        AppRoute.Details.create(
                            movieId = it.publicContentUid,
                            source = "discovery"
                        )
                    )
                },
                onLoginClick = { navigateSingleTop(navController, AppRoute.Login.route) },
                onCollectionClick = {
                    navController.navigate(AppRoute.Collection.create(it))
                },
                onImportPlaylistClick = {
                    navigateSingleTop(navController, AppRoute.Playlists.route)
                },
                onCategoriesClick = if (mainState.value.categories.isEmpty()) {
                    // With an empty category list no handler is passed, so the screen gets nothing
                    // to call for the categories action.
                    null
                } else {
                    {
                        // DrawerState.open is a suspend function, so it has to be launched in a
                        // coroutine scope rather than called directly from the click lambda.
                        eventRetryScope.launch {
                            categoryDrawerState.open()
                        }
                    }
                },
                onProfileClick = {
                    navigateSingleTop(navController, AppRoute.Profile.route)
                },
                profileAvatarUrl = profileAvatarUrl,
                onInboxClick = if (mainState.value.isLoggedIn) {
                    { navController.navigate(AppRoute.BroadcastInbox.route) }
                } else {
                    // Logged-out users get no inbox handler.
                    null
                },
                hasUnreadInbox = headerProfileState.value.unreadBroadcasts > 0,
                catalogFilterOptions = mainState.value.catalogFilterOptions,
                categories = mainState.value.categories,
                onCategorySelected = { mainViewModel.openCategory(it.id) },
                editorialSections = discoverState.content?.sections.orEmpty().filter {
                    // Keeps only sections whose uid is in the fresh set. When the set is null the
                    // comparison is never true, so the list comes out empty.
                    discoverFreshSections?.contains(it.uid) == true
                },
                freshrollEnabled = discoverFreshSections != null,
                editorialLoadFailed = discoverFreshSections != null && discoverState.error != null,
                onEditorialSectionClick = {
                    navController.navigate(AppRoute.EditorialDetail.create(it))
                },
                onEditorialSectionPlay = {
                    navController.navigate(AppRoute.RichDetails.create(it))
                },
                onEditorialSectionContinue = {
                    navController.navigate(AppRoute.EditorialShorts.create(it))
                },
                onEditorialRetry = {
                    page += 1
                },
                editorialHasMore = discoverState.content?.pagination?.hasMore == true,
                editorialLoadingMore = discoverPages.loadingMore,
                onEditorialLoadMore = discoverPages.more,
                onEditorialSlotClick = {
                    navController.navigate(AppRoute.EditorialBrowse.create("SLOT", it))
                },
                onEditorialPlaylistClick = {
                    navController.navigate(AppRoute.EditorialBrowse.create("DISCOVER_PLAYLIST", it))
                },
                onSocietyProfileClick = { userId ->
                    if (chatAccessState.value.canUseSocial) {
                        // Requests made while social use is not allowed are ignored without any
                        // feedback.
                        peopleDiscoveryViewModel.openSocialProfile(userId)
                    }
                },
                onSocietyReviewClick = {
                    navController.navigate(AppRoute.SocialReview.create(it))
                },
                editorialRepository = editorialRepository,
                onEditorialPlaylistCategoryClick = { category ->
                    navController.navigate(
                        AppRoute.PlaylistCategory.create(
                            uid = category.uid,
                            title = category.title
                        )
                    )
                },
                onDiscoverCandidatesClick = {
                    navController.navigate(AppRoute.DiscoveryCandidates.create())
                },
                onDiscoverCandidatesSearchClick = { source, type ->
                    navController.navigate(
                        AppRoute.DiscoveryCandidates.create(source, type)
                    )
                },
                requestedTab = requestedDiscoveryTabState.value,
                onRequestedTabConsumed = {
                    requestedDiscoveryTabState.value = null
                },
                onCreatePlaylistClick = {
                    navController.navigate(AppRoute.CreatePlaylist.route)
                },
                canUseSocial = chatAccessState.value.canUseSocial,
                connectionRecoveryRevision = recoveryKey,
                searchOnboardingTitles = { searchOnboardingTitles(mainViewModel.repository, it) },
            )

            // Uses the same view model instance that openSocialProfile was called on, so a profile
            // opened from the screen is the one this popup works with.
            DiscoverySocialProfilePopup(
                viewModel = peopleDiscoveryViewModel,
                onCollectionClick = { navController.navigate(AppRoute.Collection.create(it)) },
                onProgramClick = { navController.navigate(AppRoute.RichDetails.create(it)) },
                onReviewClick = { navController.navigate(AppRoute.SocialReview.create(it)) },
                onChatConversationClick = { navController.navigate(AppRoute.ChatConversation.create(it)) },
            )
        }
}
