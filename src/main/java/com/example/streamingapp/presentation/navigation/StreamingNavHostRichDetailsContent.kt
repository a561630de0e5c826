/*
 * Renders the rich movie-details destination for one back-stack entry: it reads the `movieId`
 * argument, builds keyed ViewModels for title interactions, details and, when the feature is on,
 * prepared similar titles, then wires `RichMovieDetailsScreen`'s callbacks to navigation,
 * downloads and event tracking. The class holds the nav host's shared dependencies and state
 * holders, and `invoke` reads them at call time, so callbacks see current login, access and
 * network state. Every download callback starts with `blockMedia` and then checks login before any
 * download work is done. A local `downloadEnabled` flag mirrors `streamDownloadPreferenceStore`
 * for the title and is passed into the player route.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.details.DetailEngagementConsentRepository
import com.example.streamingapp.data.editorial.EditorialPagination
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.media.CatalogDownloadMode
import com.example.streamingapp.data.media.DownloadStorageGate
import com.example.streamingapp.data.media.StreamDownloadPreferenceStore
import com.example.streamingapp.data.media.catalogDownloadMode
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.discovery.DiscoveryFeatureConfig
import com.example.streamingapp.domain.discovery.PreparedSimilarTitles
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.presentation.chat.ChatMoviePickerViewModel
import com.example.streamingapp.presentation.details.MovieDetailsViewModel
import com.example.streamingapp.presentation.details.RichMovieDetailsScreen
import com.example.streamingapp.presentation.details.TitleInteractionViewModel
import com.example.streamingapp.presentation.discovery.DiscoveryViewModel
import com.example.streamingapp.presentation.discovery.PreparedSimilarTitlesViewModel
import com.example.streamingapp.presentation.editorial.rememberTitlePlaylistEditorial
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Dependencies are given once and shared by every composition of this destination. The `State` and
 * `MutableState` fields are read through `.value` inside lambdas, so each click sees the values
 * current at that moment rather than those at construction.
 */
internal class StreamingNavHostRichDetailsContent(
    private val editorialRepository: EditorialRepository,
    private val recommendationIdentityKey: String,
    private val recommendationContextStore: RecommendationContextStore,
    private val discoveryConfig: DiscoveryFeatureConfig,
    private val discoveryViewModel: DiscoveryViewModel,
    private val navigateProtected: (ProtectedFeature, String) -> Unit,
    private val mandatoryUpdateState: State<UpdateManifest?>,
    private val networkAccessState: State<AndroidNetworkAccessPolicy>,
    private val context: Context,
    private val mainState: State<StreamingUiState>,
    private val navController: NavHostController,
    private val chatAccessState: MutableState<ChatAccessPolicy>,
    private val downloadMovie: (String, String) -> Unit,
    private val authStore: AuthStore,
    private val streamDownloadPreferenceStore: StreamDownloadPreferenceStore,
    private val eventRetryScope: CoroutineScope,
    private val movieRepo: MovieRepository,
    private val chatPickerViewModel: ChatMoviePickerViewModel,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val eventRepo: DurableUserEventRepository,
    private val browserWatchBanner: @Composable (Movie) -> Unit,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
    private val detailConsentRepo: DetailEngagementConsentRepository,
    private val recommendationRepo: RemoteRecommendationRepository,
    private val mandatoryNoticeVisibleState: MutableState<Boolean>,
) {
// Declared as an operator extension on `AnimatedContentScope`, so inside a destination lambda the
// instance can be called like a function with the back-stack entry.
@Composable
operator fun AnimatedContentScope.invoke(
    entry: NavBackStackEntry,
) {
    // Without a `movieId` argument the function returns before emitting anything, and the
    // destination stays empty.
    val movieId = entry.arguments?.getString("movieId") ?: return
    val titlePlaylistEditorial = rememberTitlePlaylistEditorial(
        repository = editorialRepository,
        titleUid = movieId,
    )
    // Holds the loading, error and content fields that feed the title-playlist parameters passed
    // to the screen further down.
    val titlePlaylistState = titlePlaylistEditorial.state
    // The flag starts from the persisted per-title preference. It is re-read only when the title
    // or `recommendationIdentityKey` changes; toggles and download callbacks in between update
    // just this local copy.
    var downloadEnabled by remember(movieId, recommendationIdentityKey) {
        mutableStateOf(streamDownloadPreferenceStore.isEnabled(movieId))
    }

    // The key includes the title, the identity key and the login flag, so each title/account/login
    // combination gets its own instance in the entry's ViewModel store. The factory runs only when
    // no instance exists yet for that key, so the login flag it passes always matches the key.
    val interactionViewModel: TitleInteractionViewModel = viewModel(
        key = "rich_title_interaction_${movieId}_${recommendationIdentityKey}_${mainState.value.isLoggedIn}",
        factory = object : ViewModelProvider.Factory {
            // The factory ignores `modelClass` and always builds `TitleInteractionViewModel`; the
            // cast holds because the call site requests exactly that type.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                TitleInteractionViewModel(
                    movieRepository = movieRepo,
                    eventRepository = eventRepo,
                    refreshCoordinator = recommendationRefreshCoordinator,
                    authenticated = mainState.value.isLoggedIn,
                ) as T
        },
    )
    // Reload the interaction state whenever the title or the login state changes.
    LaunchedEffect(movieId, mainState.value.isLoggedIn) {
        // When either key changes, `LaunchedEffect` cancels the running load before starting the
        // new one, so an earlier load cannot keep running after a title or login switch.
        interactionViewModel.load(movieId, recommendationContextStore.get(movieId)?.attribution)
    }
    val interactionState = interactionViewModel.state.collectAsStateWithLifecycle()

    // Keyed by title and identity key, so a login change alone reuses this instance. No load
    // is started here; the screen gets the title through `initialMovieId`.
    val detailsViewModel: MovieDetailsViewModel = viewModel(
        key = "rich_details_${movieId}_$recommendationIdentityKey",
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                MovieDetailsViewModel(
                    movieRepo = movieRepo,
                    eventRepo = eventRepo,
                    peopleDiscoveryRepo = peopleDiscoveryRepo,
                    detailConsentRepo = detailConsentRepo,
                ) as T
        },
    )
    // The ViewModel is created only while the feature flag is on. Its key uses the login flag
    // instead of the identity key, so logging in or out yields a fresh instance. Example: title
    // "42" while logged in gives key "rich_prepared_similar_42_true".
    val preparedSimilarViewModel: PreparedSimilarTitlesViewModel? =
        if (discoveryConfig.preparedSimilarTitlesEnabled) {
            val similarViewModel: PreparedSimilarTitlesViewModel = viewModel(
                key = "rich_prepared_similar_${movieId}_${mainState.value.isLoggedIn}",
                factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        PreparedSimilarTitlesViewModel(
                            repository = recommendationRepo,
                            refreshCoordinator = recommendationRefreshCoordinator,
                        ) as T
                },
            )
            // Reloads similar titles on the same triggers as the interaction state, but only
            // inside the enabled branch.
            LaunchedEffect(movieId, mainState.value.isLoggedIn) {
                similarViewModel.load(movieId)
            }
            similarViewModel
        } else {
            null
        }
    // This is null when the feature is off. The next line falls back to an empty
    // `PreparedSimilarTitles`, so the screen always receives a value.
    val preparedSimilarState = preparedSimilarViewModel?.state?.collectAsStateWithLifecycle()
        ?.value
    val preparedSimilarTitles = preparedSimilarState?.titles ?: PreparedSimilarTitles()
    val detailsState = detailsViewModel.state.collectAsStateWithLifecycle()
    // The effect restarts when the entry, the identity key or the loaded movie's id changes.
    // Keying on the id rather than the whole details object avoids reporting on every state update
    // for the same title. The details are read when the effect starts and may still be null on the
    // first run.
    LaunchedEffect(
        entry.id, recommendationIdentityKey,
        detailsState.value.details?.movie?.id,
    ) {
        notifyDetailsDisplayed(detailsState, discoveryViewModel)
    }
    // Watching goes through `navigateProtected` with `ONLINE_PLAYBACK`, and the player route
    // carries the current `downloadEnabled` value and the route's `movieId`. The other callbacks
    // either navigate or send download work through the shared gating helpers.
    RichMovieDetailsScreen(
        viewModel = detailsViewModel,
        initialMovieId = movieId,
        onWatchClick = { moviePath, resumePositionMs, sourceIndex ->
            navigateProtected(
                ProtectedFeature.ONLINE_PLAYBACK,
                AppRoute.Player.create(
                    movieId = moviePath,
                    startMs = resumePositionMs,
                    saveWhilePlaying = downloadEnabled,
                    downloadTitleId = movieId,
                    sourceIndex = sourceIndex,
                ),
            )
        },
        onDownloadClick = { moviePath ->
            if (!blockMedia(
                    context = context,
                    manifestState = mandatoryUpdateState,
                    updatePromptState = mandatoryNoticeVisibleState,
                    policyState = networkAccessState,
                    download = true,
                )
            ) {
                // Runs only after `blockMedia` returns false. Checks then run in order:
                // authentication for `DOWNLOAD`, download entitlement, then the download itself.
                // For example, a logged-in user without `canDownload` ends up on the subscription
                // plans.
                if (requiresAuthentication(
                        isLoggedIn = mainState.value.isLoggedIn,
                        feature = ProtectedFeature.DOWNLOAD,
                    )
                ) {
                    navController.navigateSingleTop(AppRoute.Login.route)
                } else if (!chatAccessState.value.canDownload) {
                    // Signed in but not allowed to download, so the user goes to the plans screen
                    // instead of starting a download.
                    navController.navigateSingleTop(AppRoute.SubscriptionPlans.route)
                } else {
                    // The route's `movieId` is paired with the path the screen chose.
                    downloadMovie(movieId, moviePath)
                }
            }
        },
        onDownloadSourceClick = { movie, source ->
            val originalSourcePending = downloadSource(
                navController = navController,
                context = context,
                uiState = mainState,
                manifestState = mandatoryUpdateState,
                updatePromptState = mandatoryNoticeVisibleState,
                policyState = networkAccessState,
                chatPolicyState = chatAccessState,
                authStore = authStore,
                preferenceStore = streamDownloadPreferenceStore,
                parentId = movieId,
                movie = movie,
                quality = source,
            )
            if (
                originalSourcePending &&
                catalogDownloadMode(source) == CatalogDownloadMode.OFFLINE_HLS &&
                mainState.value.isLoggedIn
            ) {
                // The local flag turns on only when `downloadSource` reports a pending download,
                // the source maps to `OFFLINE_HLS`, and the user is still logged in. No store
                // write happens at this point.
                downloadEnabled = true
            }
        },
        onDownloadEpisodeClick = { episodeId, quality ->
            if (!blockMedia(
                    context = context,
                    manifestState = mandatoryUpdateState,
                    updatePromptState = mandatoryNoticeVisibleState,
                    policyState = networkAccessState,
                    download = true,
                )
            ) {
            // Here only login is checked before the work moves into a coroutine; the remaining
            // state holders are handed to `downloadSource`.
            if (!mainState.value.isLoggedIn) {
                navController.navigateSingleTop(AppRoute.Login.route)
            } else {
                // The identity key is captured before suspending, so the comparison after the
                // network fetch can detect an account switch that happened during the request.
                val identityKey = authStore.identityKey()
                // The work runs on the injected `eventRetryScope` rather than in a
                // composition-bound effect, so it is not cancelled by this composable's
                // `LaunchedEffect` keys.
                eventRetryScope.launch {
                    // A failed fetch or a null result drops the request without any notice to the
                    // user.
                    val episode = runCatching { movieRepo.getTitleDetails(episodeId) }.getOrNull() ?: return@launch
                    // Drop the request when the signed-in account changed meanwhile.
                    if (authStore.identityKey() != identityKey) return@launch
                    // `quality` is an index into `qualities`. For example, with three entries,
                    // index 3 gives null from `getOrNull`, and the request ends here.
                    val source = episode.qualities.getOrNull(quality) ?: return@launch
                    // The route's `movieId` (the page being shown) is passed, not `episodeId`. The
                    // fetched episode serves as the initial details for the chosen source.
                    val offlinePending = downloadSource(
                        navController = navController,
                        context = context,
                        uiState = mainState,
                        manifestState = mandatoryUpdateState,
                        updatePromptState = mandatoryNoticeVisibleState,
                        policyState = networkAccessState,
                        chatPolicyState = chatAccessState,
                        authStore = authStore,
                        preferenceStore = streamDownloadPreferenceStore,
                        parentId = movieId,
                        movie = episode.movie,
                        quality = source,
                    )
                    // The flag flips only if the screen still shows this title once the coroutine
                    // finishes.
                    if (offlinePending && detailsState.value.details?.movie?.id == movieId) {
                        downloadEnabled = true
                    }
                }
            }
            }
        },
        onDownloadSeasonClick = { season ->
            if (!blockMedia(
                    context = context,
                    manifestState = mandatoryUpdateState,
                    updatePromptState = mandatoryNoticeVisibleState,
                    policyState = networkAccessState,
                    download = true,
                )
            ) {
            // Season downloads are gated in order: login, then entitlement, then the storage
            // check. Each failure has its own outcome, and a failed storage check starts nothing.
            if (!mainState.value.isLoggedIn) {
                navController.navigateSingleTop(AppRoute.Login.route)
            } else if (!chatAccessState.value.canDownload) {
                navController.navigateSingleTop(AppRoute.SubscriptionPlans.route)
            } else if (DownloadStorageGate.check(context)) {
                // Both values are captured before launching. `refreshLabel` is null if the details
                // have not loaded yet, and the identity key binds the season download to the
                // current account.
                val identityKey = authStore.identityKey()
                val refreshLabel = detailsState.value.details?.movie?.title
                eventRetryScope.launch {
                    // The user moves to the downloads screen once the season's episodes are queued.
                    queueSeasonEpisodeDownloads(
                        season, identityKey, authStore, movieRepo, movieId, refreshLabel, context, navController, mainState,
                        mandatoryUpdateState, mandatoryNoticeVisibleState, networkAccessState, chatAccessState, streamDownloadPreferenceStore,
                    )
                    navController.navigateSingleTop(AppRoute.Downloads.route)
                }
            }
            }
        },
        onTitleClick = { selectedMovieId ->
            navController.navigate(AppRoute.RichDetails.create(selectedMovieId))
        },
        onCommentsClick = { titleId ->
            navController.navigate(AppRoute.MovieComments.create(titleId))
        },
        onPersonClick = { personUid ->
            navController.navigate(AppRoute.Person.create(personUid))
        },
        onCinematicProfileClick = { centerUid ->
            navController.navigate(AppRoute.CinematicProfile.create(centerUid))
        },
        onCollectionClick = { collectionUid ->
            navController.navigate(AppRoute.Collection.create(collectionUid))
        },
        chatViewModel = chatPickerViewModel,
        onBackClick = { navController.popBackStack() },
        preparedSimilarTitles = preparedSimilarTitles,
        preparedSimilarEnabled = discoveryConfig.preparedSimilarTitlesEnabled,
        preparedSimilarHasMore = preparedSimilarState?.hasMore == true,
        onLoadMorePreparedSimilar = { preparedSimilarViewModel?.loadNextPage() },
        onPreparedSimilarTitleClick = { reference ->
            navController.navigate(AppRoute.RichDetails.create(reference.publicContentUid))
        },

        interactionState = interactionState.value,
        onToggleFavorite = interactionViewModel::toggleLike,
        onToggleWatchlist = interactionViewModel::toggleSaved,
        onKeepOnlyWatchlisted = interactionViewModel::toggleDislike,
        onMarkSeen = { interactionViewModel.setSeenAnswer(true) },
        onMarkNotSeen = { interactionViewModel.setSeenAnswer(false) },
        onLoginClick = { navController.navigateSingleTop(AppRoute.Login.route) },
        peopleRepository = peopleDiscoveryRepo,
        downloadEnabled = downloadEnabled,
        onDownloadEnabledChange = { enabled ->
            if (enabled) {
                // Turning downloads on requires the storage gate to pass first.
                if (DownloadStorageGate.check(context = context, contentId = movieId)) {
                    // The preference is persisted before the local flag is set, so both agree
                    // after a successful storage check. If the check fails, both stay off.
                    streamDownloadPreferenceStore.setEnabled(movieId, true)
                    downloadEnabled = true
                }
            } else {
                // Turning downloads off skips the storage gate and updates the store and the local
                // flag together.
                streamDownloadPreferenceStore.setEnabled(movieId, false)
                downloadEnabled = false
            }
        },
        onDetailEngagementTracked = { summary, contentType ->
            eventRetryScope.launch {
                // Tracking runs on `eventRetryScope`, attributed to the route's `movieId` with the
                // summary and content type the screen reported.
                trackDetailEngagementSummary(eventRepo, summary, movieId, contentType)
            }
        },
        titlePlaylists = titlePlaylistState.content?.items.orEmpty(),
        onTitlePlaylistClick = { playlistId ->
            navController.navigate(AppRoute.EditorialDetail.create(playlistId))
        },
        onShortsClick = { playlistId ->
            navController.navigate(AppRoute.EditorialShorts.create(playlistId))
        },
        titlePlaylistPagination = titlePlaylistState.content?.pagination
            ?: EditorialPagination(),
        titlePlaylistLoading = titlePlaylistState.loading,
        titlePlaylistError = titlePlaylistState.error,
        onLoadMoreTitlePlaylists = titlePlaylistEditorial.loadMore,
        titlePlaylistRepository = editorialRepository,
        browserWatchBanner = browserWatchBanner,
    )
    }
}
