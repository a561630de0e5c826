/*
 * Builds the movie details destination for one back stack entry. It reads the movie id from the
 * entry arguments, sets up per-title view models and side data, and passes them into
 * MovieDetailsScreen, turning the screen's callbacks into navigation, download and preference
 * actions. The constructor holds shared dependencies and state handles, while invoke runs on every
 * recomposition and re-reads mainState each time. Title-specific view models are keyed by movie id
 * plus either the recommendation identity key or the login state, so a new title or identity gets
 * its own instance. A download tap passes the media block check, then the authentication check,
 * then a lookup of the chosen source before downloadSource is called.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.media.DownloadStorageGate
import com.example.streamingapp.data.media.StreamDownloadPreferenceStore
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.discovery.DiscoveryFeatureConfig
import com.example.streamingapp.domain.discovery.PreparedSimilarTitles
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.model.social.TitleSocialContext
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.presentation.chat.ChatMoviePickerViewModel
import com.example.streamingapp.presentation.details.TitleInteractionViewModel
import com.example.streamingapp.presentation.discovery.DiscoveryViewModel
import com.example.streamingapp.presentation.discovery.PreparedSimilarTitlesViewModel
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.MovieDetailsScreen
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

/**
 * Holds everything the details destination needs and is invoked like a composable function with
 * the animation scope and back stack entry; it keeps no state of its own between calls.
 */
internal class MovieDetailsEntryContent(
    private val recommendationIdentityKey: String,
    private val discoveryViewModel: DiscoveryViewModel,
    private val recommendationContextStore: RecommendationContextStore,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val discoveryConfig: DiscoveryFeatureConfig,
    private val mainViewModel: MainViewModel,
    private val navigateProtected: (ProtectedFeature, String) -> Unit,
    private val streamDownloadPreferenceStore: StreamDownloadPreferenceStore,
    private val navController: NavHostController,
    private val mandatoryUpdate: State<UpdateManifest?>,
    private val networkAccess: State<AndroidNetworkAccessPolicy>,
    private val context: Context,
    private val mainState: State<StreamingUiState>,
    private val chatAccess: MutableState<ChatAccessPolicy>,
    private val authStore: AuthStore,
    private val chatPickerViewModel: ChatMoviePickerViewModel,
    private val eventRepo: DurableUserEventRepository,
    private val editorialRepository: EditorialRepository,
    private val browserWatchBanner: @Composable (Movie?) -> Unit,
    private val movieRepo: MovieRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
    private val recommendationRepo: RemoteRecommendationRepository,
    private val mandatoryNoticeVisible: MutableState<Boolean>
) {
    /**
     * The scope parameter is accepted but not used by the body; only the entry's arguments and id
     * drive what is composed.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // When the entry has no arguments or no movieId, the function returns before composing
        // anything, so the destination renders empty.
        val movieId = entry.arguments?.getString("movieId") ?: return
        // Keyed on movie id and identity key, so a different title or identity re-reads the stored
        // preference; otherwise the value survives recompositions and is only changed by the
        // toggle callback below.
        val downloadEnabledState = remember(
            movieId,
            recommendationIdentityKey
        ) {
            mutableStateOf(streamDownloadPreferenceStore.isEnabled(movieId))
        }
        // A missing argument becomes an empty string, which the isNotBlank checks below treat the
        // same as absent.
        val recommendationId = entry.arguments?.getString("recommendationId").orEmpty()
        // Details are used only when the main state's selected movie is this route's movie, so
        // details still held for a previously opened title are never shown or forwarded here.
        val selectedDetails = mainState.value.selectedDetails
            ?.takeIf { mainState.value.selectedMovieId == movieId }
        // Restarts on a new entry, a new identity or a change of the details' movie id, for
        // example from null to "42" once loading finishes, and each time pushes the current value,
        // including null, to discovery.
        LaunchedEffect(entry.id, recommendationIdentityKey, selectedDetails?.movie?.id) {
            detailsDisplayedEffect(selectedDetails, discoveryViewModel)
        }
        // Looked up on each recomposition and may be null; its attribution and semantic reason
        // feed the screen, and its value at effect launch is what load receives.
        val navigationContext = recommendationContextStore.get(movieId)

        // Including the identity key and the login flag gives each identity and login state its own
        // TitleInteractionViewModel for the same movie within the same view model store owner.
        val titleInteractionKey = "title_interaction_${movieId}_${recommendationIdentityKey}_${mainState.value.isLoggedIn}"
        val titleViewModel: TitleInteractionViewModel = viewModel(
            key = titleInteractionKey,
            factory = TitleInteractionViewModelFactory(
                movieRepo = movieRepo,
                eventRepo = eventRepo,
                recommendationRefreshCoordinator = recommendationRefreshCoordinator,
                mainState = mainState
            )
        )
        // Reloads when the movie changes or the login state flips, so signing in refreshes the
        // watchlist and seen state with the signed-in identity.
        LaunchedEffect(movieId, mainState.value.isLoggedIn) {
            titleViewModel.load(movieId, navigationContext?.attribution)
        }
        val titleInteractionState by titleViewModel.state.collectAsStateWithLifecycle()
        // Fetched once per movie id and null until it arrives; a thrown exception and an empty
        // getOrNull result both leave it null, so the screen treats social data as optional.
        val titleSocialContext = produceState<TitleSocialContext?>(
            initialValue = null,
            key1 = movieId
        ) {
            value = runCatching { peopleDiscoveryRepo.getTitleSocialContext(movieId) }
                .getOrNull()
        }.value
        // With the feature disabled no view model is created, and the screen later receives an
        // empty PreparedSimilarTitles with hasMore false.
        val preparedSimilarTitles = if (discoveryConfig.preparedSimilarTitlesEnabled) {
            // The login flag in the key means signing in or out creates a separate instance rather
            // than reusing pages fetched under the other state.
            val preparedKey = "prepared_similar_${movieId}_${mainState.value.isLoggedIn}"
            val preparedViewModel: PreparedSimilarTitlesViewModel = viewModel(
                key = preparedKey,
                factory = PreparedSimilarTitlesViewModelFactory(
                    recommendationRepo = recommendationRepo,
                    recommendationRefreshCoordinator = recommendationRefreshCoordinator
                )
            )
            LaunchedEffect(movieId, mainState.value.isLoggedIn) {
                preparedViewModel.load(movieId)
            }
            preparedViewModel
        } else {
            null
        }
        // Collected only when the feature is enabled; null otherwise, which the null-safe reads
        // below fall back from.
        val preparedSimilarState = preparedSimilarTitles?.state?.collectAsStateWithLifecycle()
        // For the recommendation id, a non-blank attribution from the stored context wins, a blank
        // one falls back to the route argument, and if both are blank null is passed; playback
        // marks offline eligibility using this route's movie id even when another id is played.
        MovieDetailsScreen(
            viewModel = mainViewModel,
            movieId = movieId,
            onPlayMovie = { id, sourceIndex ->
                navigateProtected(
                    ProtectedFeature.ONLINE_PLAYBACK,
                    AppRoute.Player.create(
                        movieId = id,
                        saveWhilePlaying = streamDownloadPreferenceStore.isEnabled(movieId),
                        downloadTitleId = movieId,
                        sourceIndex = sourceIndex
                    )
                )
            },
            onBack = { navController.popBackStack() },
            onDownload = lambda@{ sourceUrl ->
                if (blockMedia(context, mandatoryUpdate, mandatoryNoticeVisible, networkAccess, true)) {
                    // When blockMedia reports a block, the tap ends here with neither a login
                    // redirect nor a download.
                    return@lambda
                }
                // Guests are sent to login as a single-top destination, so repeated taps do not
                // stack login screens.
                if (requiresAuthentication(mainState.value.isLoggedIn, ProtectedFeature.DOWNLOAD)) {
                    navigateSingleTop(navController, AppRoute.Login.route)
                } else {
                    // Reads mainState at tap time rather than the value captured during
                    // composition, so details that finished loading after the last recomposition
                    // are still found.
                    val details = mainState.value.selectedDetails
                        ?.takeIf { mainState.value.selectedMovieId == movieId }
                    // Matches by exact download URL, and with duplicate URLs the first quality in
                    // list order is used.
                    val source = details?.qualities?.firstOrNull { it.downloadUrl == sourceUrl }
                    if (details != null && source != null) {
                        // Both the details and the matched source must exist, because the download
                        // needs the movie model and the specific quality entry.
                        downloadSource(
                            navController,
                            context,
                            mainState,
                            mandatoryUpdate,
                            mandatoryNoticeVisible,
                            networkAccess,
                            chatAccess,
                            authStore,
                            streamDownloadPreferenceStore,
                            movieId,
                            details.movie,
                            source
                        )
                    } else {
                        // Reached when the details are not loaded for this movie or the URL no
                        // longer matches any quality, and shows a short toast instead of starting
                        // anything.
                        Toast.makeText(
                            context,
                            "\u0645\u0634\u062e\u0635\u0627\u062a \u0627\u06cc\u0646 \u0645\u0646\u0628\u0639 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            },
            onOpenSimilarMovie = { navController.navigate(AppRoute.Details.create(it)) },
            chatPickerViewModel = chatPickerViewModel,
            discoveryRecommendationId = navigationContext?.attribution?.recommendationId
                ?.takeIf(String::isNotBlank)
                ?: recommendationId.takeIf(String::isNotBlank),
            semanticReason = navigationContext?.semanticReason,
            preparedSimilarTitles = preparedSimilarState?.value?.titles ?: PreparedSimilarTitles(),
            preparedSimilarEnabled = discoveryConfig.preparedSimilarTitlesEnabled,
            preparedSimilarHasMore = preparedSimilarState?.value?.hasMore == true,
            onLoadMorePreparedSimilarTitles = { preparedSimilarTitles?.loadNextPage() },
            onOpenDiscoveryReference = { reference ->
                navController.navigate(
                    AppRoute.Details.create(
                        movieId = reference.publicContentUid,
                        recommendationId = "prepared_similar"
                    )
                )
            },
            titleSocialContext = titleSocialContext,
            onOpenPerson = { navController.navigate(AppRoute.Person.create(it)) },
            onOpenCinematicDna = { navController.navigate(AppRoute.CinematicProfile.create(it)) },
            onOpenCollection = { navController.navigate(AppRoute.Collection.create(it)) },
            titleInteraction = titleInteractionState,
            onNotifyAvailable = titleViewModel::notifyWhenAvailable,
            onToggleWatchlist = titleViewModel::toggleSaved,
            onRecordFavoriteTaste = titleViewModel::toggleLike,
            onSetSeenAnswer = { titleViewModel.setSeenAnswer(true) },
            onDismissSeenAnswer = { titleViewModel.setSeenAnswer(false) },
            onOpenLogin = {
                navigateSingleTop(navController, AppRoute.Login.route)
            },
            searchRepository = peopleDiscoveryRepo,
            onSubmitReport = { id, reason -> mainViewModel.reportMovie(id, reason, eventRepo) },
            editorialRepository = editorialRepository,
            browserWatchBanner = browserWatchBanner,
            streamDownloadEnabled = downloadEnabledState.value,
            onStreamDownloadEnabledChange = { enabled ->
                // Enabling needs the storage check to pass; disabling always applies.
                if (!enabled || DownloadStorageGate.check(context, contentId = movieId)) {
                    // Persisting first means later reads, such as the offlineEligible flag
                    // computed when playback starts, see the new value.
                    streamDownloadPreferenceStore.setEnabled(movieId, enabled)
                    // Updating the remembered state redraws the toggle at once without re-reading
                    // the store, which is only re-read when the remember keys change.
                    downloadEnabledState.value = enabled
                }
            }
        )
    }
}
