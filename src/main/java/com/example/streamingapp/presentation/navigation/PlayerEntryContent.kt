/*
 * Renders the player destination for a navigation back stack entry. The constructor takes the
 * shared state, repositories and scopes once, and invoke is called on each composition with the
 * entry whose arguments drive the screen. Control passes through three gates in turn: a missing
 * movieId shows nothing, a pending mandatory update only raises the update notice, and otherwise
 * AuthenticationRequired wraps the player. Inside that wrapper the route arguments are read,
 * callbacks are remembered against the values they capture so recompositions reuse the same
 * lambdas, and everything is passed to SocialPlayerScreen.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.repository.NetworkLearningRepository
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.SocialPlayerScreen
import com.example.streamingapp.presentation.screens.StreamingUiState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlayerEntryContent(
    private val navController: NavHostController,
    private val mandatoryUpdate: State<UpdateManifest?>,
    private val mandatoryNoticeVisible: MutableState<Boolean>,
    private val mainState: State<StreamingUiState>,
    private val viewModel: MainViewModel,
    private val publicWatchController: PublicWatchSessionController,
    private val learningRepo: NetworkLearningRepository,
    private val movieRepo: MovieRepository,
    private val networkAccess: State<AndroidNetworkAccessPolicy>,
    private val context: Context,
    private val recommendationContextStore: RecommendationContextStore,
    private val eventRepo: DurableUserEventRepository,
    private val socialPlaybackScope: CoroutineScope,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val authStore: AuthStore,
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Without a movieId argument the destination composes nothing at all.
        val movieId = entry.arguments?.getString("movieId") ?: return
        // A pending mandatory update replaces the player with the update notice.
        if (mandatoryUpdate.value != null) {
            // Keyed on entry.id, so the notice flag is set once for this back stack entry rather
            // than on every recomposition.
            LaunchedEffect(entry.id) {
                mandatoryNoticeVisible.value = true
            }
            return
        }
        // The player body is only composed inside AuthenticationRequired, which receives the
        // current login state for the ONLINE_PLAYBACK feature.
        AuthenticationRequired(
            isLoggedIn = mainState.value.isLoggedIn,
            feature = ProtectedFeature.ONLINE_PLAYBACK,
            navController,
        ) {
            // Remembered on navController so SocialPlayerScreen gets the same lambda instance
            // across recompositions.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Falls back to 0 when the entry has no arguments, so playback starts from the beginning.
        val startMs = entry.arguments?.getLong("startMs") ?: 0L
        // Only the exact string "landscape" selects landscape; an absent or different mode gives
        // false.
        val isLandscape = entry.arguments?.getString("mode") == "landscape"
        // Navigation to the clip happens only when blockMedia returns false; it is given the
        // update, notice and network state so it can decide whether media is blocked.
        val onClipReplay = remember(mandatoryUpdate, networkAccess, context, navController, movieId) {
            { clipStartMs: Long, clipEndMs: Long ->
                if (!blockMedia(context, mandatoryUpdate, mandatoryNoticeVisible, networkAccess, false)) navController.navigate(AppRoute.ClipReplay.create(movieId, clipStartMs, clipEndMs))
            }
        }
        // Attribution stays null when the store holds no context for this movieId.
        val recommendationContext = recommendationContextStore.get(movieId)
        val attribution = recommendationContext?.attribution
        val onOpenChat = remember(navController) {
            { chatUid: String ->
                navController.navigate(AppRoute.ChatConversation.create(chatUid))
            }
        }
        // Attribution is sent only when both playlistUid and playlistSessionId are non-blank; a
        // missing session id becomes "" and nothing is recorded. The call runs on
        // socialPlaybackScope rather than a composition scope, and runCatching discards any
        // failure so playback is not affected.
        val onPlaylistPlay = remember(entry, socialPlaybackScope, peopleDiscoveryRepo, movieId) {
            {
                val playlistUid = entry.arguments?.getString("playlistUid").orEmpty()
                val playlistSessionId = entry.arguments?.getString("playlistSessionId").orEmpty()
                if (playlistUid.isNotBlank() && playlistSessionId.isNotBlank()) {
                    socialPlaybackScope.launch {
                        runCatching {
                            peopleDiscoveryRepo.recordPlaylistPlayAttributed(
                                playlistUid = playlistUid,
                                titleUid = movieId,
                                sessionId = playlistSessionId,
                            )
                        }
                    }
                }
            }
        }
        // Swaps this player entry for one showing the chosen episode, navigating only if
        // popBackStack actually removed an entry. saveWhilePlaying and the download title are
        // carried over from the current entry, and a blank title falls back to the episode id:
        // with no downloadTitleId and episode "e7", the new route gets downloadTitleId "e7".
        val onEpisodeSelected = remember(navController, entry) {
            { episodeId: String ->
                if (navController.popBackStack()) {
                    val episodeSaveWhilePlaying = entry.arguments?.getBoolean("saveWhilePlaying") == true
                    val episodeDownloadTitle = entry.arguments?.getString("downloadTitleId").orEmpty()
                    val episodeTitle = episodeDownloadTitle.ifBlank { episodeId }
                    navController.navigate(
                        AppRoute.Player.create(
                            movieId = episodeId,
                            saveWhilePlaying = episodeSaveWhilePlaying,
                            downloadTitleId = episodeTitle,
                        ),
                    )
                }
            }
        }
        // Same blank-title fallback as for episodes: with no downloadTitleId, sourceTitle becomes
        // the movieId.
        val saveWhilePlaying = entry.arguments?.getBoolean("saveWhilePlaying") == true
        val downloadTitle = entry.arguments?.getString("downloadTitleId").orEmpty()
        val sourceTitle = downloadTitle.ifBlank { movieId }
            // sourceIndex falls back to -1 only when the entry has no arguments at all.
            SocialPlayerScreen(
            viewModel = viewModel,
            movieId = movieId,
            onBack = onBack,
            watchController = publicWatchController,
            learningRepository = learningRepo,
            movieRepository = movieRepo,
            startPositionMs = startMs,
            landscape = isLandscape,
            onClipReplay = onClipReplay,
            recommendationAttribution = attribution,
            eventRepository = eventRepo,
            onOpenChat = onOpenChat,
            onPlaylistPlay = onPlaylistPlay,
            onEpisodeSelected = onEpisodeSelected,
            saveWhilePlaying = saveWhilePlaying,
            sourceTitle = sourceTitle,
            sourceOwnerUid = authStore.identityKey(),
            sourceIndex = entry.arguments?.getInt("sourceIndex") ?: -1,
        )
        }
    }
}
