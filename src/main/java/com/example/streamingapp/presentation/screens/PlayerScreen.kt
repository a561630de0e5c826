/*
 * Provides the player screen entry points and two playback helpers. PlayerScreen and
 * SocialPlayerScreen both forward their arguments to PlayerScreenContent and differ only in the
 * social inputs. PlayerScreen sets the watch controller, attribution, event repository and
 * completion callback to null. SocialPlayerScreen requires a controller and passes those optional
 * hooks through. The helpers are predicates for pausing and caching the stream.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.repository.LearningRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import android.os.SystemClock
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Tracks
import androidx.media3.common.text.Cue
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.PlayerView
import com.example.streamingapp.data.media.MovieBoxPlayerFactory
import com.example.streamingapp.data.media.MovieBoxStreamDownloads
import com.example.streamingapp.data.media.StreamDownloadMetadata
import com.example.streamingapp.data.media.StreamPauseLoaderController
import com.example.streamingapp.data.media.SubtitleTiming
import com.example.streamingapp.data.media.accountScopedStreamUri
import com.example.streamingapp.data.media.isHlsStream
import com.example.streamingapp.data.media.localSubtitles
import com.example.streamingapp.data.media.offlineMovie
import com.example.streamingapp.data.media.offlineQuality
import com.example.streamingapp.domain.model.LearningItem
import com.example.streamingapp.domain.model.LearningSubtitleLine
import com.example.streamingapp.presentation.ScreenOrientation
import com.example.streamingapp.presentation.player.CatalogCaptionTimeline
import com.example.streamingapp.presentation.player.LearningSubtitleOverlay
import com.example.streamingapp.presentation.player.NextEpisodePrompt
import com.example.streamingapp.presentation.player.PlaybackAttemptTelemetry
import com.example.streamingapp.presentation.player.PlaybackQualityMode
import com.example.streamingapp.presentation.player.PlaybackResumeInitializer
import com.example.streamingapp.presentation.player.PlaybackSelectionStore
import com.example.streamingapp.presentation.player.PlaybackTelemetrySession
import com.example.streamingapp.presentation.player.PlayerSystemBars
import com.example.streamingapp.presentation.player.PublicPlaybackPreference
import com.example.streamingapp.presentation.player.SubtitleModeSelector
import com.example.streamingapp.presentation.player.SubtitleOption
import com.example.streamingapp.presentation.player.SwipeControlPlayerView
import com.example.streamingapp.presentation.player.WatchedCoverageTracker
import com.example.streamingapp.presentation.player.WordMeaningPopup
import com.example.streamingapp.presentation.player.choosePlaybackStream
import com.example.streamingapp.presentation.player.initialCurrentPlaybackSource
import com.example.streamingapp.presentation.player.initialPlaybackQualityMode
import com.example.streamingapp.presentation.player.playbackSubtitleTracks
import com.example.streamingapp.presentation.player.resolveSavedPlaybackSelection
import com.example.streamingapp.presentation.player.setPlaybackSubtitle
import com.example.streamingapp.presentation.player.shouldSuggestNextEpisode
import com.example.streamingapp.presentation.player.subtitleModes
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.delay
import android.app.Activity
import android.content.Context
import android.util.Pair
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.C
import androidx.media3.common.ErrorMessageProvider
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import com.example.streamingapp.domain.model.CatalogSubtitle
import com.example.streamingapp.domain.model.LearningStatus
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieQuality
import com.example.streamingapp.domain.model.UserSavedLearningItem
import com.example.streamingapp.domain.model.social.WatchSessionMessage
import com.example.streamingapp.presentation.player.PlaybackSubtitleTrack
import com.example.streamingapp.presentation.player.PublicWatchControllerState
import com.example.streamingapp.presentation.player.manualHeight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.size
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.ui.text.font.FontWeight
import com.example.streamingapp.presentation.components.MovieBoxImage
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.StayCurrentLandscape
import androidx.compose.material.icons.filled.StayCurrentPortrait
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import com.example.streamingapp.domain.model.social.IncomingWatchRequest
import com.example.streamingapp.presentation.player.isManualQualitySelectable

fun shouldReleaseStreamLoaderOnPause(
    cacheWhilePlaying: Boolean,
    playWhenReady: Boolean,
    reason: Int,
    state: Int
): Boolean {
    // The fully qualified name is required because an unqualified call here would resolve to this
    // same-package function and recurse forever.
    return com.example.streamingapp.data.media.shouldReleaseStreamLoaderOnPause(
        cacheWhilePlaying,
        playWhenReady,
        reason,
        state
    )
}
/**
 * Returns true only when all four conditions hold, so one false input vetoes the download.
 * Example: selectedStream "a" with lastEnqueuedStream "a" gives false, so the same stream is not
 * enqueued twice. A null lastEnqueuedStream never equals a non-blank stream, so that check passes.
 */
fun shouldStartStreamDownload(
    cacheWhilePlaying: Boolean,
    playbackState: Int,
    selectedStream: String,
    lastEnqueuedStream: String?
): Boolean {
    // Playback states 2 and 3: buffering or ready
    return cacheWhilePlaying &&
        playbackState in setOf(2, 3) &&
        selectedStream.isNotBlank() &&
        selectedStream != lastEnqueuedStream
}
/**
 * Defaults pass through unchanged: streamId falls back to movieId, userId to "guest", and
 * startIndex to -1.
 */
@Composable
fun PlayerScreen(
    viewModel: MainViewModel,
    movieId: String,
    onBack: () -> Unit,
    learningRepository: LearningRepository? = null,
    movieRepository: MovieRepository? = null,
    startPosition: Long = 0L,
    autoPlay: Boolean = false,
    onProgress: ((Long, Long) -> Unit)? = null,
    onError: (String) -> Unit = {},
    cacheWhilePlaying: Boolean = false,
    streamId: String = movieId,
    userId: String = "guest",
    startIndex: Int = -1
) {
    PlayerScreenContent(
        viewModel = viewModel,
        movieId = movieId,
        onBack = onBack,
        learningRepo = learningRepository,
        movieRepo = movieRepository,
        startPositionMs = startPosition,
        startLandscape = false,
        onPlaySegment = { _, _ -> },
        publicWatchController = null,
        recommendationAttribution = null,
        eventRepository = null,
        onOpenTitle = {},
        onPlaybackFinished = null,
        onNavigateEpisode = {},
        cacheWhilePlaying = cacheWhilePlaying,
        downloadTitleId = streamId,
        downloadIdentityKey = userId,
        initialQualityIndex = startIndex,
    )
}

/**
 * Unlike PlayerScreen, the watchController parameter is non-null, so every call through this entry
 * carries a watch session. Attribution and event logging remain optional. The clip replay callback
 * plays a learning word's segment, the chat callback opens a chat, the playlist callback runs when
 * playback finishes, and the episode callback opens another episode. The source title, owner and
 * index name the download entry and the source chosen on the details page.
 */
@Composable
fun SocialPlayerScreen(
    viewModel: MainViewModel,
    movieId: String,
    onBack: () -> Unit,
    watchController: PublicWatchSessionController,
    learningRepository: LearningRepository? = null,
    movieRepository: MovieRepository? = null,
    startPositionMs: Long = 0L,
    landscape: Boolean = false,
    onClipReplay: (Long, Long) -> Unit = { _, _ -> },
    recommendationAttribution: RecommendationAttribution? = null,
    eventRepository: UserEventRepository? = null,
    onOpenChat: (String) -> Unit = {},
    onPlaylistPlay: (() -> Unit)? = null,
    onEpisodeSelected: (String) -> Unit = {},
    saveWhilePlaying: Boolean = false,
    sourceTitle: String = movieId,
    sourceOwnerUid: String = "guest",
    sourceIndex: Int = -1
) {
    PlayerScreenContent(
        viewModel = viewModel,
        movieId = movieId,
        onBack = onBack,
        learningRepo = learningRepository,
        movieRepo = movieRepository,
        startPositionMs = startPositionMs,
        startLandscape = landscape,
        onPlaySegment = onClipReplay,
        publicWatchController = watchController,
        recommendationAttribution = recommendationAttribution,
        eventRepository = eventRepository,
        onOpenTitle = onOpenChat,
        onPlaybackFinished = onPlaylistPlay,
        onNavigateEpisode = onEpisodeSelected,
        cacheWhilePlaying = saveWhilePlaying,
        downloadTitleId = sourceTitle,
        downloadIdentityKey = sourceOwnerUid,
        initialQualityIndex = sourceIndex
    )
}


/*
 * Runs a full-screen video player for one title and layers its controls and watch-together
 * interface on top of it. The title, its quality list and an initial stream come from the
 * view-model's catalog details, with a finished download used when the catalog has nothing. A
 * player is remembered per movie and caching flag. An effect keyed on the selected stream loads
 * that stream into the player and seeks it to a resume position. A 500 ms loop polls the player
 * for coverage, progress saves, telemetry, credits and heartbeats, while smaller effects mirror
 * controller visibility, draw catalog subtitles and toggle the keep-screen-on flag. Overlays in
 * the Box read the shared state holders, which are also passed to helper functions that change
 * them. When the screen leaves composition, it releases the player and the orientation lease.
 */

/**
 * A negative initialQualityIndex means no quality was explicitly requested. A startPositionMs
 * above zero shows the resume card and lets the saved quality selection be used. Most remembered
 * state below is keyed on movieId, so moving to another episode starts fresh while the same
 * composable stays on screen.
 */
@Composable
private fun PlayerScreenContent(
    viewModel: MainViewModel,
    movieId: String,
    onBack: () -> Unit,
    learningRepo: LearningRepository?,
    movieRepo: MovieRepository?,
    startPositionMs: Long,
    startLandscape: Boolean,
    onPlaySegment: (Long, Long) -> Unit,
    publicWatchController: PublicWatchSessionController?,
    recommendationAttribution: RecommendationAttribution?,
    eventRepository: UserEventRepository?,
    onOpenTitle: (String) -> Unit,
    onPlaybackFinished: (() -> Unit)? = null,
    onNavigateEpisode: (String) -> Unit,
    cacheWhilePlaying: Boolean,
    downloadTitleId: String,
    downloadIdentityKey: String,
    initialQualityIndex: Int,
) {
    // The State object is kept as well as the delegated value because MoreMenuItems receives the
    // State itself. The same pattern is used for the public-playback flag.
    val uiState = viewModel.state.collectAsState()
    val state by uiState
    val publicPlaybackEnabledState = PublicPlaybackPreference.enabled.collectAsState()
    val publicPlaybackEnabled by publicPlaybackEnabledState
    val publicPlaybackTitleUid by PublicPlaybackPreference.titlePublicUid.collectAsState()
    // This is null when there is no controller. Every use below treats null as "not in a shared
    // session".
    val publicWatchState = publicWatchController?.state?.collectAsState()?.value

    // A replacement notice stays on screen for two seconds.
    LaunchedEffect(publicWatchState?.replacementNotice) {
        // A null or blank notice schedules nothing. Because the notice is the effect key, a new
        // notice cancels the pending delay and gets its own full two seconds.
        if (publicWatchState?.replacementNotice.isNullOrBlank()) return@LaunchedEffect
        delay(2000L)
        publicWatchController?.consumeReplacementNotice()
    }

    // Until the view-model reports this movieId as selected, details and the catalog movie below
    // are ignored, so data from the previous title is never shown during the switch.
    LaunchedEffect(movieId) {
        viewModel.selectMovie(movieId)
    }

    val context = LocalContext.current
    // The lease is acquired once per activity and released on dispose. handleBack also receives it
    // so it can act on orientation before navigating away.
    val activity = remember(context) { context.findActivity() }
    val orientationLease = remember(activity) { ScreenOrientation.acquire(activity) }
    DisposableEffect(orientationLease) {
        onDispose { orientationLease.close() }
    }

    // This is re-created per movie, so opening another episode goes back to the startLandscape
    // value passed in.
    val isLandscapeState = remember(movieId) { mutableStateOf(startLandscape) }
    var isLandscape by isLandscapeState
    val eventScope = rememberCoroutineScope()
    val telemetry = remember(movieId) { PlaybackTelemetrySession() }
    val currentOnPlaybackFinished = rememberUpdatedState(onPlaybackFinished)
    val watchedCoverage = remember(movieId) { WatchedCoverageTracker() }
    val playbackAttempt = remember(movieId) { PlaybackAttemptTelemetry() }
    // This is shared by the periodic coverage snapshots and the back handler, and it starts over
    // for each movie.
    val lastCoverageSnapshotHex = remember(movieId) { mutableStateOf("") }
    val backRequested = remember(movieId) { mutableStateOf(false) }
    val controlsVisibleState = remember(movieId) { mutableStateOf(true) }
    var controlsVisible by controlsVisibleState
    val isVideoPlayingState = remember(movieId) { mutableStateOf(false) }
    val isVideoPlaying by isVideoPlayingState
    // createPlayerView fills this in once the Android view exists. The controller-visibility poll
    // and the catalog-subtitle loader wait on it.
    val playerViewReferenceState = remember(movieId) { mutableStateOf<PlayerView?>(null) }
    val playerViewReference by playerViewReferenceState
    val gestureLabelState = remember { mutableStateOf<String?>(null) }
    var gestureLabel by gestureLabelState

    // Each change to a non-null label restarts the 900 ms timer, because the label is the key.
    // Clearing the label to null ends the effect without any delay.
    LaunchedEffect(gestureLabel) {
        if (gestureLabel != null) {
            delay(900L)
            gestureLabel = null
        }
    }

    // This only holds messages dismissed on this screen and for this movie. The message overlay
    // skips any id in this set.
    val dismissedMessageIdsState = remember(movieId) { mutableStateOf(emptySet<String>()) }
    var dismissedMessageIds by dismissedMessageIdsState

    // Details are used only when they belong to the requested movie.
    val details = state.selectedDetails?.takeIf { state.selectedMovieId == movieId }

    // Null means the download lookup has not finished yet. A failed Result counts as finished, but
    // it yields no metadata because getOrNull returns null.
    var offlineLookup by remember(downloadIdentityKey, movieId, context) {
        mutableStateOf<Result<StreamDownloadMetadata?>?>(null)
    }
    // The lookup runs again whenever the movie, the account key or the context changes. Its result
    // gates stream loading through offlineLookupComplete.
    LaunchedEffect(movieId, downloadIdentityKey, context) {
        offlineLookup = runCatching { MovieBoxStreamDownloads.readPreferredPlaybackSource(context, downloadIdentityKey, movieId) }
    }
    val offlineLookupComplete = offlineLookup != null
    val offlineMetadata = offlineLookup?.getOrNull()

    // The catalog movie wins; a finished download fills in when the catalog has nothing.
    val movie = (details?.movie ?: state.selectedMovie)?.takeIf { state.selectedMovieId == movieId }
        ?: offlineMetadata?.offlineMovie()
    // The catalog quality list is used if it is non-empty. Otherwise a single quality built from
    // the download is used, and with neither the list is empty.
    val qualities = details?.qualities.orEmpty().ifEmpty {
        offlineMetadata?.let { listOf(it.offlineQuality()) }.orEmpty()
    }

    // The process-wide bandwidth meter is shared, so its bitrate estimate carries over from
    // earlier playback when a stream is first chosen.
    val bandwidthMeter = remember(context) { DefaultBandwidthMeter.getSingletonInstance(context) }
    val qualityMenuOpenState = remember { mutableStateOf(false) }
    var qualityMenuOpen by qualityMenuOpenState
    val speedMenuOpenState = remember { mutableStateOf(false) }
    var speedMenuOpen by speedMenuOpenState
    val moreMenuOpenState = remember { mutableStateOf(false) }
    var moreMenuOpen by moreMenuOpenState
    val playbackSpeedState = remember { mutableStateOf(1f) }
    val playbackSpeed by playbackSpeedState
    // This is passed to autoSwitchQuality so an explicit choice made on entry can be respected.
    val explicitQualityRequested = initialQualityIndex >= 0

    // The downloaded source is only used when it still belongs to this title.
    val offlineSource = remember(movieId, downloadIdentityKey, qualities, movie?.hlsUrl, offlineMetadata) {
        offlineMetadata?.source?.takeIf { source ->
            qualities.any { it.streamUrl == source || it.downloadUrl == source } || source == movie?.hlsUrl
        }
    }

    // Saved selections are stored per account key and movie. They are read once for each store
    // instance.
    val selectionStore = remember(movieId, downloadIdentityKey) {
        PlaybackSelectionStore(context, downloadIdentityKey, movieId)
    }
    val savedSelection = remember(selectionStore) { selectionStore.read() }
    // A saved quality is only restored when resuming, meaning a positive start position or saved
    // progress. A fresh start ignores it.
    val savedSource = if (startPositionMs > 0L || (details?.progressSeconds ?: 0) > 0) {
        resolveSavedPlaybackSelection(savedSelection, qualities)
    } else {
        null
    }
    // getOrNull makes a negative or out-of-range index yield null. When the requested quality's
    // downloadUrl is the local download, the local file is played; otherwise that quality's
    // streamUrl is used. A blank URL also ends up as null.
    val requestedSource = qualities.getOrNull(initialQualityIndex)?.let { quality ->
        (if (offlineSource != null && offlineSource == quality.downloadUrl) offlineSource else quality.streamUrl)
            ?.takeIf { it.isNotBlank() }
    }
    // initialCurrentPlaybackSource picks the starting source from the requested, saved and offline
    // candidates, any of which may be null.
    val initialSource = initialCurrentPlaybackSource(requestedSource, savedSource, offlineSource)

    // The mode is re-derived whenever any candidate source changes, which discards a mode the user
    // picked earlier.
    val qualityModeState = remember(movieId, downloadIdentityKey, requestedSource, offlineSource, savedSource) {
        mutableStateOf(initialPlaybackQualityMode(initialSource, null))
    }
    val qualityMode by qualityModeState
    // If no initial source resolved, choosePlaybackStream picks one from the mode, the quality
    // list and the current bitrate estimate. An unknown duration is passed as 0 and a missing HLS
    // URL as an empty string. A change to any key replaces the selected stream.
    val selectedStreamState = remember(
        movie?.hlsUrl, movieId, downloadIdentityKey, qualities, initialQualityIndex, offlineSource, savedSource
    ) {
        mutableStateOf(
            initialSource ?: choosePlaybackStream(
                qualityMode,
                qualities,
                bandwidthMeter.bitrateEstimate,
                movie?.durationSeconds ?: 0,
                movie?.hlsUrl ?: "",
            )
        )
    }
    val selectedStream by selectedStreamState
    // This records the last stream enqueueSelectedStream handled. It resets when the movie or the
    // caching flag changes.
    val lastEnqueuedStream = remember(movieId, cacheWhilePlaying) { mutableStateOf("") }
    // autoSwitchQuality reads and updates this timestamp between loop ticks.
    val lastQualitySwitchMs = remember(movieId) { mutableLongStateOf(0L) }
    val resumeInitializer = remember(movieId) { PlaybackResumeInitializer() }
    // For example, saved progress of 95 seconds gives 95000 ms. The value stays null until details
    // for this movie arrive.
    val savedPositionMs = details?.let { it.progressSeconds * 1000L }
    // This is not keyed on movieId, so the card's state survives an episode change on the same
    // screen.
    val showResumeCardState = remember { mutableStateOf(startPositionMs > 0L) }
    var showResumeCard by showResumeCardState
    // The 500 ms loop writes this value. The next-episode prompt, the credits check and the
    // learning-subtitle line all read it.
    var currentPosition by remember { mutableLongStateOf(0L) }
    var skipCreditsVisible by remember { mutableStateOf(false) }
    var skipCreditsDebounceActive by remember { mutableStateOf(false) }
    // The string "Off" is compared literally by the subtitle selector options below.
    val subtitleModeState = remember(movieId) { mutableStateOf("Off") }
    val subtitleMode by subtitleModeState
    val playerTracksState = remember(movieId) { mutableStateOf(Tracks.EMPTY) }
    // The same SubtitleTiming instance goes to the player factory and to the offset helpers, so
    // offset changes reach the player the helpers act on.
    val subtitleTiming = remember(movieId) { SubtitleTiming() }
    val subtitleOffsetState = remember(movieId) { mutableLongStateOf(0L) }
    val subtitleOffsetMs by subtitleOffsetState
    val showSubtitleSelectorState = remember { mutableStateOf(false) }
    var showSubtitleSelector by showSubtitleSelectorState
    val subtitleLinesState = remember { mutableStateOf(emptyList<LearningSubtitleLine>()) }
    var subtitleLines by subtitleLinesState
    val selectedWordState = remember { mutableStateOf<LearningItem?>(null) }
    var selectedWord by selectedWordState

    // With no repository the lines stay empty, and the selector then offers no learning modes.
    LaunchedEffect(movieId, learningRepo) {
        if (learningRepo != null) {
            subtitleLines = learningRepo.getLearningSubtitles(movieId)
        }
    }

    // A new player is built when the movie or the caching flag changes; the dispose effect keyed
    // on the player releases the old one. playWhenReady makes playback start as soon as prepare
    // completes. Audio becoming noisy, such as headphones being unplugged, is handled by the
    // player.
    val player = remember(movieId, cacheWhilePlaying) {
        MovieBoxPlayerFactory.create(context, cacheWhilePlaying, subtitleTiming).apply {
            playWhenReady = true
            setHandleAudioBecomingNoisy(true)
        }
    }
    // observePlayerTracks supplies the dispose result and writes the player's tracks into
    // playerTracksState, which the subtitle selector reads.
    DisposableEffect(player) {
        observePlayerTracks(player, playerTracksState)
    }
    val pauseLoaderController = remember(player, cacheWhilePlaying) {
        StreamPauseLoaderController(player, cacheWhilePlaying)
    }
    // The lambda is rebuilt on each composition with the current qualities and movie.
    // rememberUpdatedState lets the long-running loop call the newest version without restarting.
    val autoSwitch = {
        maybeSwitchAutoStream(
            explicitQualityRequested, player, qualities, bandwidthMeter, movie,
            qualityModeState, lastQualitySwitchMs, selectedStreamState,
        )
    }
    val currentAutoSwitch by rememberUpdatedState(autoSwitch)

    // The system back gesture and the top-bar back button call handleBack with the same arguments,
    // so both exits record coverage and release orientation the same way.
    BackHandler {
        onBackRequested(
            watchedCoverage, player, movieRepo, eventScope, viewModel, movieId, backRequested,
            eventRepository, playbackAttempt, recommendationAttribution, lastCoverageSnapshotHex,
            orientationLease, onBack,
        )
    }

    // Changing the selected stream, the qualities or the download keys disposes the previous
    // binding before bindPlaybackSession binds again. Listeners from an old stream therefore do
    // not stay attached.
    DisposableEffect(
        player, eventRepository, recommendationAttribution, cacheWhilePlaying, selectedStream,
        downloadIdentityKey, downloadTitleId, qualities, movie?.hlsUrl,
    ) {
        bindPlaybackSession(
            player, movieId, qualities, movie, cacheWhilePlaying, selectedStreamState, selectionStore,
            playbackAttempt, watchedCoverage, telemetry, isVideoPlayingState, eventRepository,
            recommendationAttribution, viewModel, eventScope, lastCoverageSnapshotHex,
            currentOnPlaybackFinished, lastEnqueuedStream, context, downloadIdentityKey, downloadTitleId,
            pauseLoaderController,
        )
    }

    // The flag follows the play state, so the screen can sleep while paused. This does nothing
    // when no activity was found.
    LaunchedEffect(activity, isVideoPlaying) {
        val window = activity?.window ?: return@LaunchedEffect
        if (shouldKeepPlayerScreenAwake(isVideoPlaying)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Mirrors the player view's controller visibility into compose state.
    LaunchedEffect(playerViewReference) {
        // The loop exits when the view reference changes or the screen leaves composition, because
        // delay is cancelled along with the effect.
        val view = playerViewReference ?: return@LaunchedEffect
        while (true) {
            controlsVisible = view.isControllerFullyVisible
            delay(150L)
        }
    }

    DisposableEffect(activity) {
        val window = activity?.window
        // The flags are read before this screen changes them. `and` binds tighter than `==`, so
        // this tests whether the bit is clear. With no window the result is false, so
        // keptScreenOnBefore is true and nothing is cleared later.
        val keptScreenOnBefore = !(window?.attributes?.let {
            it.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0
        } ?: false)
        onDispose {
            // The flag is cleared on exit only if it was off when the activity was first seen, so
            // a flag set elsewhere before this screen is left alone.
            if (!keptScreenOnBefore) {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    DisposableEffect(player, qualityMode, selectedStream, qualities) {
        // This runs again when the mode, the stream or the qualities change, so its listener
        // always sees current values.
        observeQualityMode(player, qualities, selectedStreamState, qualityModeState)
    }

    LaunchedEffect(movieId, movie?.type, publicPlaybackEnabled, publicPlaybackTitleUid, state.isLoggedIn) {
        val controller = publicWatchController ?: return@LaunchedEffect
        // The controller always learns the preference and login state. A session only starts when
        // both are true and the preferred public title uid is this movie.
        controller.setPublicPlaybackEnabled(publicPlaybackEnabled, state.isLoggedIn)
        if (publicPlaybackEnabled && state.isLoggedIn && publicPlaybackTitleUid == movieId) {
            controller.onPlaybackStarted(
                movieId,
                if (movie?.type == "series_episode") "episode" else "movie",
                startPositionMs,
            )
        }
    }

    // Guests follow the host's position and play state.
    LaunchedEffect(publicWatchState?.lastSequence, publicWatchState?.isHost) {
        // This is keyed on the session sequence, so it runs once per host update. For example,
        // with the host at 60000 ms, a guest at 61200 ms (1200 ms apart) is not moved, but a guest
        // at 62000 ms is seeked. Play states other than "playing" and "paused" leave playback as
        // it is.
        val watchState = publicWatchState ?: return@LaunchedEffect
        if (!watchState.isHost && watchState.activeSession != null) {
            if (abs(player.currentPosition - watchState.authoritativePositionMs) > 1500L) {
                player.seekTo(watchState.authoritativePositionMs)
            }
            when (watchState.activeSession.playbackState) {
                "playing" -> player.play()
                "paused" -> player.pause()
            }
        }
    }

    // This is true only for a guest in a session for this title. The State is read inside
    // long-lived lambdas, so they see the current value.
    val followsPublicWatchState = rememberUpdatedState(
        publicWatchState != null && !publicWatchState.isHost &&
            publicWatchState.activeSession?.titlePublicUid == movieId
    )
    val followsPublicWatch by followsPublicWatchState
    // finishPlaybackResume receives the State rather than its value, so it checks the follow
    // status at the moment it runs.
    val finishResume = { seekWhenReady(player, resumeInitializer, followsPublicWatchState) }
    DisposableEffect(player, finishResume) {
        attachResumeListener(player, finishResume)
    }

    val currentQuality = qualities.firstOrNull {
        // A quality matches whether the selected stream is its online URL or its download URL.
        it.streamUrl == selectedStream || it.downloadUrl == selectedStream
    }
    // Download-specific subtitles are used only when the selected stream is that quality's
    // download URL and not also its stream URL. If no quality matches, the list is empty.
    val catalogSubtitles = if (
        currentQuality != null &&
        currentQuality.downloadUrl == selectedStream &&
        currentQuality.streamUrl != selectedStream
    ) {
        currentQuality.downloadSubtitles
    } else {
        currentQuality?.playbackSubtitles.orEmpty()
    }
    // Local subtitle files are only used while the stream being played is the downloaded source
    // itself.
    val downloadedSubtitles = remember(offlineMetadata, selectedStream, downloadIdentityKey, context) {
        offlineMetadata?.takeIf { it.source == selectedStream }
            ?.localSubtitles(context)
            .orEmpty()
    }
    val availableSubtitles = downloadedSubtitles.ifEmpty { catalogSubtitles }
    val externalSubtitleState = remember(selectedStream, movieId, availableSubtitles) {
        // The default is the first forced subtitle, then the first one marked default, and
        // otherwise no external subtitle. The choice resets when the stream or the subtitle list
        // changes.
        mutableStateOf(
            availableSubtitles.firstOrNull { it.forced } ?: availableSubtitles.firstOrNull { it.isDefault }
        )
    }
    val externalSubtitle by externalSubtitleState
    val currentSubtitleOffsetMs by rememberUpdatedState(subtitleOffsetMs)
    // Because the flag is keyed on the chosen subtitle, selecting another one clears a previous
    // failure mark.
    var subtitleLoadFailed by remember(externalSubtitle) { mutableStateOf(false) }
    // This counter is a key of the loader effect, so a new value reloads the same subtitle. It is
    // handed to selectCatalogSubtitle together with the failed flag.
    val subtitleReloadToken = remember(movieId) { mutableLongStateOf(0L) }

    // Renders the chosen catalog subtitle onto the player view.
    LaunchedEffect(player, playerViewReference, externalSubtitle, downloadIdentityKey, subtitleReloadToken.longValue) {
        // Catalog cues can only be drawn on a SwipeControlPlayerView. With any other view, or with
        // no subtitle chosen, nothing is loaded.
        val view = playerViewReference as? SwipeControlPlayerView ?: return@LaunchedEffect
        val subtitle = externalSubtitle ?: return@LaunchedEffect
        // setPlaybackSubtitle is called with null before loading, and the failure flag is cleared,
        // so a retry starts from a clean state.
        player.setPlaybackSubtitle(null)
        subtitleLoadFailed = false
        val timeline = try {
            CatalogCaptionTimeline.load(context, subtitle, downloadIdentityKey)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            subtitleLoadFailed = true
            return@LaunchedEffect
        }
        try {
            var lastCues = emptyList<Cue>()
            // Every 50 ms the cues at the current position, shifted by the latest offset, are
            // computed. They are only pushed to the view when they differ from the last list. The
            // finally block clears the cues when the effect is cancelled.
            while (true) {
                val cues = timeline.cuesAt(player.currentPosition, currentSubtitleOffsetMs)
                if (cues != lastCues) {
                    view.setCatalogSubtitleCues(cues)
                    lastCues = cues
                }
                delay(50L)
            }
        } finally {
            view.setCatalogSubtitleCues(emptyList())
        }
    }

    LaunchedEffect(selectedStream, cacheWhilePlaying, downloadIdentityKey, offlineLookupComplete) {
        // Nothing loads until the download lookup has finished, so a local source can still take
        // over first. A blank stream is skipped.
        if (offlineLookupComplete && selectedStream.isNotBlank()) {
            // The position is captured before the media item is replaced, so a quality switch can
            // continue from the same point.
            val currentPositionMs = player.currentPosition
            val quality = qualities.firstOrNull {
                it.streamUrl == selectedStream || it.downloadUrl == selectedStream
            }
            val hlsStream = isHlsStream(selectedStream, quality?.deliveryType, movie?.hlsUrl)
            val uri = accountScopedStreamUri(selectedStream, downloadIdentityKey)
            val builder = MediaItem.Builder().setUri(uri)
            // When isHlsStream says so, the HLS MIME type is set explicitly, so the player does
            // not need to infer the format from the URI.
            if (hlsStream) {
                builder.setMimeType("application/x-mpegURL")
            }
            val item = builder.build()
            // enqueueSelectedStream is called with the current stream and lastEnqueuedStream
            // before setMediaItem and prepare.
            enqueueSelectedStream(
                cacheWhilePlaying, qualities, movie, player, context, downloadIdentityKey,
                downloadTitleId, movieId, selectedStreamState, lastEnqueuedStream,
            )
            // A guest takes the one-time resume position if one remains, or else the captured
            // position clamped at zero. Everyone else gets positionForSource, which weighs the
            // start, saved and current positions.
            val position = if (followsPublicWatch) {
                resumeInitializer.consume(startPositionMs, savedPositionMs) ?: currentPositionMs.coerceAtLeast(0L)
            } else {
                resumeInitializer.positionForSource(startPositionMs, savedPositionMs, currentPositionMs)
            }
            player.setMediaItem(item, position)
            // The chosen speed is applied again after the media item is replaced.
            player.setPlaybackSpeed(playbackSpeed)
            player.prepare()
        }
    }

    LaunchedEffect(playbackSpeed) {
        player.setPlaybackSpeed(playbackSpeed)
    }

    // This runs again when saved progress arrives from details, but only once media is loaded. A
    // guest seeks only if a resume position remains unused; others finish the resume through the
    // shared initializer.
    LaunchedEffect(player, savedPositionMs, startPositionMs) {
        if (player.mediaItemCount > 0) {
            val position = resumeInitializer.consume(startPositionMs, savedPositionMs)
            if (followsPublicWatch) {
                if (position != null) {
                    player.seekTo(position)
                }
            } else {
                finishResume()
            }
        }
    }

    LaunchedEffect(showResumeCard) {
        // The card hides itself after four seconds. Setting it to false early cancels the wait.
        if (showResumeCard) {
            delay(4000L)
            showResumeCard = false
        }
    }

    val currentMovie by rememberUpdatedState(movie)
    val currentPublicWatchState by rememberUpdatedState(publicWatchState)
    // Playback loop: progress, telemetry, credits, remote position and watch-together heartbeat.
    LaunchedEffect(movieId) {
        // Starting from now means the first periodic coverage snapshot comes ten seconds in,
        // unless completion qualifies earlier.
        var lastCoverageSnapshotAt = SystemClock.elapsedRealtime()
        var lastHeartbeatAt = 0L
        var lastRemoteSyncPosition = 0L
        // Starting at -1 means the first qualifying second is always saved.
        var lastSavedSecond = -1
        while (true) {
            delay(500L)
            currentPosition = player.currentPosition
            val elapsed = SystemClock.elapsedRealtime()
            // Quality auto-switching is checked on every tick through the latest lambda.
            currentAutoSwitch()
            watchedCoverage.observe(
                currentPosition, player.duration, player.isPlaying, elapsed, player.playbackParameters.speed
            )
            // A snapshot goes out either when coverage first qualifies as completion or when ten
            // seconds have passed since the last one.
            if (watchedCoverage.takeCompletionQualification() || elapsed - lastCoverageSnapshotAt >= 10000L) {
                enqueueCoverageSnapshot(
                    eventRepository, player, watchedCoverage, playbackAttempt, movieId,
                    recommendationAttribution, viewModel, eventScope, lastCoverageSnapshotHex,
                )
                lastCoverageSnapshotAt = elapsed
            }
            if (state.isLoggedIn) {
                // Progress is saved every 15 seconds of position. For example, ticks at 30100 ms
                // and 30600 ms both give second 30, and only the first saves. Second 0 is never
                // saved, and a seek that jumps over a multiple of 15 skips that save.
                val second = (currentPosition / 1000L).toInt()
                if (second > 0 && second % 15 == 0 && second != lastSavedSecond) {
                    viewModel.saveProgress(movieId, second)
                    lastSavedSecond = second
                }
            }
            // Each milestone reported by the telemetry session becomes one tracked user event.
            telemetry.observeProgress(currentPosition, player.duration).forEach { milestone ->
                eventRepository?.track(
                    milestone.toUserEvent(movieId, recommendationAttribution, currentPosition, player.duration)
                )
            }

            val creditsStartMs = currentMovie?.creditsStartMs
            val creditsEndMs = currentMovie?.creditsEndMs
            // The credits window is inclusive and needs both bounds. If either is missing, the
            // button never appears.
            val inCredits = creditsStartMs != null && creditsEndMs != null &&
                currentPosition in creditsStartMs..creditsEndMs
            // On the first tick inside the credits the flag is set and the loop waits another 500
            // ms before showing the button. Leaving the window hides the button and re-arms the
            // check.
            if (inCredits && !skipCreditsDebounceActive) {
                skipCreditsDebounceActive = true
                delay(500L)
                skipCreditsVisible = true
            } else if (!inCredits) {
                skipCreditsDebounceActive = false
                skipCreditsVisible = false
            }

            // Episodes are not synced here. A sync happens after at least ten seconds of forward
            // progress. After a backward seek the difference is negative, so nothing is sent until
            // playback passes the last synced point by ten seconds.
            if (movieRepo != null &&
                currentMovie?.type != "series_episode" &&
                currentPosition - lastRemoteSyncPosition >= 10000L &&
                currentPosition > 0L
            ) {
                // The player reports a negative duration until it knows the real one, so the value
                // is clamped to zero.
                val duration = player.duration.coerceAtLeast(0L)
                try {
                    movieRepo.updateVideoTime(movieId, currentPosition, duration)
                } catch (e: Exception) {
                }
                lastRemoteSyncPosition = currentPosition
            }

            val now = System.currentTimeMillis()
            // Heartbeats use wall-clock time, are sent only by the host of a session for this
            // title, and go out at most every ten seconds.
            if (publicWatchController != null && publicPlaybackEnabled &&
                currentPublicWatchState?.activeSession?.titlePublicUid == movieId &&
                currentPublicWatchState?.isHost == true &&
                now - lastHeartbeatAt >= 10000L
            ) {
                publicWatchController.heartbeat(currentPosition, if (player.isPlaying) "playing" else "paused")
                lastHeartbeatAt = now
            }
        }
    }

    PlayerSystemBars(activity)

    DisposableEffect(player, movieId) {
        // The player is released through releasePlayer when it is replaced or the screen leaves
        // composition.
        ReleasePlayerEffect(player, viewModel, movieId)
    }

    LaunchedEffect(activity, isLandscape) {
        // The lease applies the orientation every time the toggle changes, starting from
        // startLandscape.
        orientationLease.landscape(isLandscape)
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // The factory runs once per AndroidView, so it sees the watch state from that moment. The
        // update block runs on recomposition and hides the built-in controller for guests so they
        // cannot control playback.
        AndroidView(
            factory = { viewContext ->
                createSwipeControlView(
                    activity, gestureLabelState, player, publicWatchState,
                    playerViewReferenceState, controlsVisibleState, viewContext,
                )
            },
            modifier = Modifier.fillMaxSize(),
            update = { it.useController = !(publicWatchState != null && !publicWatchState.isHost) },
        )

        gestureLabel?.let { label ->
            Surface(
                modifier = Modifier.align(Alignment.Center),
                shape = RoundedCornerShape(12.dp),
                color = Color.Black.copy(alpha = 0.75f),
            ) {
                Text(label, modifier = Modifier.padding(16.dp), color = Color.White)
            }
        }

        AnimatedVisibility(
            visible = showResumeCard,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 120.dp),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Card(
                modifier = Modifier.padding(horizontal = 16.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.Black.copy(alpha = 0.7f)),
            ) {
                ResumeCardContent(resumeInitializer, player, showResumeCardState)
            }
        }

        val nextEpisodeId = movie?.nextEpisodeId
        // The prompt's visibility is decided by shouldSuggestNextEpisode from the position, the
        // duration and whether a next episode exists. The previous-episode callback is null when
        // there is no previous episode.
        AnimatedVisibility(
            visible = shouldSuggestNextEpisode(currentPosition, player.duration, nextEpisodeId),
            modifier = Modifier.align(Alignment.TopCenter).padding(
                start = 16.dp,
                top = if (isLandscape) 68.dp else 112.dp,
                end = 16.dp,
            ),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            val previousEpisodeId = movie?.previousEpisodeId
            NextEpisodePrompt(
                movie?.seasonNumber,
                movie?.nextEpisodeSeasonNumber,
                movie?.nextEpisodeNumber,
                {
                    if (nextEpisodeId != null) {
                        onNavigateEpisode(nextEpisodeId)
                    }
                },
                movie?.previousEpisodeSeasonNumber,
                movie?.previousEpisodeNumber,
                if (previousEpisodeId != null) {
                    { onNavigateEpisode(previousEpisodeId) }
                } else {
                    null
                },
            )
        }

        // The button needs both the debounced credits flag and visible controls. Clicking it seeks
        // to the credits end and hides it until the loop sets it again.
        AnimatedVisibility(
            visible = skipCreditsVisible && controlsVisible,
            modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 80.dp),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            ExtendedFloatingActionButton(
                text = { SkipCreditsText() },
                icon = { SkipCreditsIcon() },
                onClick = {
                    movie?.creditsEndMs?.let { player.seekTo(it) }
                    skipCreditsVisible = false
                },
                containerColor = MaterialTheme.colorScheme.primaryContainer,
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            )
        }

        // Learning-subtitle ranges are inclusive, and the first line containing the position wins
        // when lines overlap.
        val activeLine = subtitleLines.firstOrNull { currentPosition in it.startMs..it.endMs }
        LearningSubtitleOverlay(
            activeLine,
            subtitleMode,
            { word -> selectedWord = word },
            Modifier.align(Alignment.BottomCenter).padding(bottom = 80.dp),
        )

        AnimatedVisibility(
            visible = controlsVisible,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 8.dp, vertical = 8.dp)
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = {
                        onBackRequested(
                            watchedCoverage, player, movieRepo, eventScope, viewModel, movieId, backRequested,
                            eventRepository, playbackAttempt, recommendationAttribution, lastCoverageSnapshotHex,
                            orientationLease, onBack,
                        )
                    }) {
                        BackIcon()
                    }
                    Spacer(modifier = Modifier.width(4.dp))
                    // An episode gets a second line built from its season and episode numbers,
                    // with "-" in place of a missing number. A missing title falls back to
                    // "Player".
                    val title = if (movie != null) {
                        (if (movie.type == "series_episode") {
                            "${movie.title}\n\u0641\u0635\u0644 ${movie.seasonNumber ?: "-"} \u2022 \u0642\u0633\u0645\u062a ${movie.episodeNumber ?: "-"}"
                        } else {
                            movie.title
                        }) ?: "Player"
                    } else {
                        "Player"
                    }
                    Text(
                        title,
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        maxLines = 2,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    movie?.nextEpisodeId?.let { id ->
                        IconButton(onClick = { onNavigateEpisode(id) }) {
                            NextEpisodeIcon(movie)
                        }
                    }
                    movie?.previousEpisodeId?.let { id ->
                        IconButton(onClick = { onNavigateEpisode(id) }) {
                            PreviousEpisodeIcon(movie)
                        }
                    }
                    // Toggling changes the remembered state, and the orientation effect above then
                    // applies it through the lease.
                    IconButton(onClick = { isLandscape = !isLandscape }) {
                        OrientationIcon(isLandscapeState)
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = { showSubtitleSelector = true }) {
                        SubtitlesIcon()
                    }
                    Box {
                        IconButton(onClick = { speedMenuOpen = true }) {
                            SpeedIcon()
                        }
                        DropdownMenu(expanded = speedMenuOpen, onDismissRequest = { speedMenuOpen = false }) {
                            SpeedMenuItems(playbackSpeedState, speedMenuOpenState)
                        }
                    }
                    // This does nothing when no activity was found.
                    IconButton(onClick = { activity?.enterPictureInPictureMode() }) {
                        PictureInPictureIcon()
                    }
                    Box {
                        IconButton(onClick = { moreMenuOpen = true }) {
                            MoreIcon()
                        }
                        DropdownMenu(expanded = moreMenuOpen, onDismissRequest = { moreMenuOpen = false }) {
                            MoreMenuItems(
                                publicPlaybackEnabledState, uiState, movieId, movie, publicWatchState, moreMenuOpenState
                            )
                        }
                    }
                    // The quality picker only appears when at least one quality exists.
                    if (qualities.isNotEmpty()) {
                        Column(
                            horizontalAlignment = Alignment.End,
                            verticalArrangement = Arrangement.Center,
                        ) {
                            Text(
                                "Quality",
                                color = Color.White.copy(alpha = 0.7f),
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // The label only matches qualities by streamUrl, so a downloaded
                            // source falls back to fixed text. In auto mode the label is prefixed
                            // with "Auto".
                            val qualityLabel = if (qualityMode == PlaybackQualityMode.Auto) {
                                val autoQuality = qualities.firstOrNull { it.streamUrl == selectedStream }?.quality
                                    ?: "\u067e\u06cc\u0634\u200c\u0641\u0631\u0636"
                                "Auto \u2022 $autoQuality"
                            } else {
                                qualities.firstOrNull { it.streamUrl == selectedStream }?.quality
                                    ?: "\u0627\u0646\u062a\u062e\u0627\u0628\u06cc"
                            }
                            Text(
                                qualityLabel,
                                modifier = Modifier.clickable { qualityMenuOpen = true }.padding(6.dp),
                                color = Color.White,
                            )
                            DropdownMenu(expanded = qualityMenuOpen, onDismissRequest = { qualityMenuOpen = false }) {
                                QualityMenuItems(
                                    qualityModeState, selectedStreamState, qualities, bandwidthMeter, movie,
                                    qualityMenuOpenState,
                                )
                            }
                        }
                    }
                }
            }
        }

        // takeIf turns an empty list into null, so the request strip only appears when requests
        // are waiting.
        val pendingRequests = publicWatchState?.pendingRequests?.takeIf { it.isNotEmpty() }
        if (pendingRequests != null) {
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(top = 112.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "${pendingRequests.size} \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0628\u0631\u0627\u06cc \u062a\u0645\u0627\u0634\u0627\u06cc \u0645\u0634\u062a\u0631\u06a9",
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium,
                )
                LazyRow(
                    modifier = Modifier.padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(pendingRequests, key = { it.publicUid }) { request ->
                        WatchRequestCard(request, publicWatchController)
                    }
                }
            }
        }

        // The notice stays visible until the timer effect near the top asks the controller to
        // consume it.
        AnimatedVisibility(
            visible = !publicWatchState?.replacementNotice.isNullOrBlank(),
            modifier = Modifier
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(start = 16.dp, top = 68.dp, end = 16.dp),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = Color(0xE6221836),
                tonalElevation = 6.dp,
            ) {
                ReplacementNoticeText(publicWatchState)
            }
        }

        // The first unread message from someone else is shown on top of the video.
        val incomingMessage = publicWatchState?.messages?.firstOrNull {
            !it.isMine && it.publicUid !in dismissedMessageIds
        }
        if (incomingMessage != null) {
            FullscreenWatchMessage(
                incomingMessage,
                (publicWatchState?.activeChatCount ?: 0) > 1,
                { body ->
                    publicWatchController?.replyToMessage(incomingMessage, body)
                    dismissedMessageIds = dismissedMessageIds + incomingMessage.publicUid
                },
                {
                    publicWatchController?.markMessageRead(incomingMessage)
                    dismissedMessageIds = dismissedMessageIds + incomingMessage.publicUid
                    onOpenTitle(incomingMessage.chatPublicUid)
                },
                { onWatchSessionMessage(incomingMessage, dismissedMessageIdsState) },
                Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(start = 16.dp, top = 112.dp, end = 16.dp),
            )
        }
    }

    if (showSubtitleSelector) {
        // The player's own subtitle tracks are read from the state filled by observePlayerTracks.
        val playbackTracks = playerTracksState.value.playbackSubtitleTracks()
        // The offset only applies while some subtitle is shown.
        val appliedOffsetMs = subtitleOffsetMs.takeIf {
            // When no subtitle is active, null is passed as the offset, which hides the applied
            // offset in the selector.
            externalSubtitle != null || playbackTracks.any { it.selected }
        }
        // The options are listed in this order: off, external subtitles, the player's tracks, then
        // learning modes.
        val options = buildList {
            // The off option counts as selected only when there is no external subtitle, the mode
            // is "Off" and no player track is selected.
            add(
                SubtitleOption(
                    "\u062e\u0627\u0645\u0648\u0634",
                    externalSubtitle == null && subtitleMode == "Off" && playbackTracks.none { it.selected },
                    {
                        turnSubtitlesOff(player, subtitleModeState, externalSubtitleState, showSubtitleSelectorState)
                    },
                )
            )
            // The label falls back from the subtitle's label to its language and then to fixed
            // text. When this subtitle is the one that failed to load, a suffix is appended.
            availableSubtitles.forEach { subtitle ->
                var label = subtitle.label ?: subtitle.language ?: "\u0632\u06cc\u0631\u0646\u0648\u06cc\u0633"
                // failed is passed to selectCatalogSubtitle, which also receives the reload token,
                // so picking the failed entry again can retry it.
                val failed = subtitleLoadFailed && externalSubtitle == subtitle
                if (failed) {
                    label += " \u00b7 \u0628\u0627\u0631\u06af\u06cc\u0631\u06cc \u0646\u0627\u0645\u0648\u0641\u0642"
                }
                add(
                    SubtitleOption(label, externalSubtitle == subtitle, {
                        selectCatalogSubtitle(
                            subtitle, failed, subtitleModeState, externalSubtitleState,
                            subtitleReloadToken, showSubtitleSelectorState,
                        )
                    })
                )
            }
            // A player track shows as selected only when no learning mode and no external subtitle
            // is active, because those take precedence on screen.
            playbackTracks.forEach { track ->
                add(
                    SubtitleOption(
                        track.label,
                        track.selected && subtitleMode == "Off" && externalSubtitle == null,
                        {
                            selectPlaybackSubtitle(
                                player, track, subtitleModeState, externalSubtitleState, showSubtitleSelectorState
                            )
                        },
                    )
                )
            }
            // Learning modes appear only when lines were loaded. The first entry of subtitleModes
            // is skipped, and each remaining mode is selected when subtitleMode equals it.
            if (subtitleLines.isNotEmpty()) {
                subtitleModes.drop(1).forEach { mode ->
                    add(
                        SubtitleOption("\u0622\u0645\u0648\u0632\u0634\u06cc \u00b7 $mode", subtitleMode == mode, {
                            selectSubtitleLabel(
                                player, mode, externalSubtitleState, subtitleModeState, showSubtitleSelectorState
                            )
                        })
                    )
                }
            }
        }
        // Offset changes and resets go through the shared SubtitleTiming, the player and the
        // offset state, which the catalog cue loop reads.
        SubtitleModeSelector(
            options,
            { showSubtitleSelector = false },
            appliedOffsetMs,
            { offsetMs -> adjustSubtitleOffset(subtitleTiming, player, subtitleOffsetState, externalSubtitleState, offsetMs) },
            { resetSubtitleOffset(subtitleTiming, player, subtitleOffsetState, externalSubtitleState) },
        )
    }

    // The popup appears while a word is selected. Saving, playing the segment or closing the popup
    // all work through the selectedWord state.
    selectedWord?.let { item ->
        WordMeaningPopup(
            item,
            movie?.title ?: "",
            { saveLearningItem(learningRepo, item, movieId, movie, subtitleLinesState, selectedWordState) },
            { playLearningItemLine(onPlaySegment, subtitleLinesState, item, selectedWordState) },
            { selectedWord = null },
        )
    }
}

/*
 * Connects an ExoPlayer to the player screen and turns its events and the screen's UI actions into
 * state changes. The Composable effects add Player.Listener objects inside DisposableEffect blocks
 * keyed on the player, and on the movie or the quality list, so each listener is added once and
 * removed when a key changes or the screen leaves composition. PlayerListener turns
 * playback-state, speed, jump and error callbacks into coverage, telemetry and selection-store
 * updates, while QualityLockListener pins a fixed HLS video height each time the track list
 * changes. The other helpers are plain functions called from UI events: they write to Compose
 * state holders supplied by the caller, or move the player, for back navigation, subtitles,
 * subtitle timing and learning items.
 */

/**
 * Passes every argument unchanged and in the same order to requestBack, so the whole back flow
 * lives there.
 */
internal fun onBackRequested(
    watchedCoverageTracker: WatchedCoverageTracker,
    player: ExoPlayer,
    watchRepository: MovieRepository?,
    coroutineScope: CoroutineScope,
    viewModel: MainViewModel,
    movieId: String,
    exitStarted: MutableState<Boolean>,
    userEventRepository: UserEventRepository?,
    telemetry: PlaybackAttemptTelemetry,
    recommendationAttribution: RecommendationAttribution?,
    lastSnapshotHex: MutableState<String>,
    orientationLease: ScreenOrientation.Lease,
    onBackClick: () -> Unit
) {
    requestBack(
        watchedCoverageTracker,
        player,
        watchRepository,
        coroutineScope,
        viewModel,
        movieId,
        exitStarted,
        userEventRepository,
        telemetry,
        recommendationAttribution,
        lastSnapshotHex,
        orientationLease,
        onBackClick
    )
}

/**
 * Adds one PlayerListener built from the screen's state to the player, and removes it again when
 * the effect is disposed, so a new stream or a new movie never leaves an old listener attached.
 */
@OptIn(UnstableApi::class)
internal fun DisposableEffectScope.bindPlaybackSession(
    player: ExoPlayer,
    movieId: String,
    qualities: List<MovieQuality>,
    movie: Movie?,
    cacheWhilePlaying: Boolean,
    selectedStreamState: MutableState<String>,
    selectionStore: PlaybackSelectionStore,
    playbackAttempt: PlaybackAttemptTelemetry,
    watchedCoverage: WatchedCoverageTracker,
    telemetry: PlaybackTelemetrySession,
    isVideoPlayingState: MutableState<Boolean>,
    eventRepository: UserEventRepository?,
    recommendationAttribution: RecommendationAttribution?,
    viewModel: MainViewModel,
    eventScope: CoroutineScope,
    lastCoverageSnapshotHexState: MutableState<String>,
    currentOnRealPlaybackStartState: State<(() -> Unit)?>,
    lastEnqueuedStreamState: MutableState<String>,
    context: Context,
    downloadIdentityKey: String,
    downloadTitleId: String,
    pauseLoader: StreamPauseLoaderController
): DisposableEffectResult {
    val listener = PlayerListener(
        movieId, qualities, movie, cacheWhilePlaying, selectedStreamState, selectionStore, playbackAttempt,
        watchedCoverage, player, telemetry, isVideoPlayingState, eventRepository, recommendationAttribution,
        viewModel, eventScope, lastCoverageSnapshotHexState, currentOnRealPlaybackStartState,
        lastEnqueuedStreamState, context, downloadIdentityKey, downloadTitleId, pauseLoader,
    )
    player.addListener(listener)
    return RemovePlayerListenerEffect(player, listener)
}

/**
 * Keeps a QualityLockListener on the player while the effect lives. A new quality list re-runs the
 * effect, so later track changes are matched against the current list.
 */
@OptIn(UnstableApi::class)
internal fun DisposableEffectScope.observeQualityMode(
    player: ExoPlayer,
    qualities: List<MovieQuality>,
    selectedQualityUrl: MutableState<String>,
    qualitySwitcher: MutableState<PlaybackQualityMode>
): DisposableEffectResult {
    val listener = QualityLockListener(
        qualities = qualities,
        player = player,
        selectedQualityUrl = selectedQualityUrl,
        qualitySwitcher = qualitySwitcher
    )
    player.addListener(listener)
    // Applies the lock once to the tracks already loaded, because onTracksChanged fires only
    // on later changes. Without this call, a listener added after the tracks arrived would
    // leave the height unpinned until the next track change.
    applyQualityLock(qualities, player, selectedQualityUrl, qualitySwitcher, player.currentTracks)
    return onDispose { player.removeListener(listener) }
}

/**
 * Finishes a pending resume each time the player's state changes; seekWhenReady seeks only once
 * the player is ready.
 */
internal fun DisposableEffectScope.attachResumeListener(player: ExoPlayer, finishResume: () -> Unit): DisposableEffectResult {
    val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            finishResume()
        }
    }
    player.addListener(listener)
    return onDispose { player.removeListener(listener) }
}

/**
 * Either pins the video renderer to the one track whose height matches the chosen fixed HLS
 * quality, or, in Auto mode, clears video overrides. For example, a Fixed mode whose manualHeight
 * is 720, with a video group of heights [360, 720, 1080], pins index 1 of that group.
 */
@OptIn(UnstableApi::class)
private fun applyQualityLock(
    qualities: List<MovieQuality>,
    player: ExoPlayer,
    selectedQualityUrl: MutableState<String>,
    qualitySwitcher: MutableState<PlaybackQualityMode>,
    tracks: Tracks
) {
    // A quality matches if either its streamUrl or its downloadUrl equals the selected URL; the
    // first match wins, and there is none if neither matches.
    val selected = qualities.firstOrNull { it.streamUrl == selectedQualityUrl.value || it.downloadUrl == selectedQualityUrl.value }
    val selectedFixedQuality = qualitySwitcher.value as? PlaybackQualityMode.Fixed
    // A height is derived only in Fixed mode for an "hls" delivery type (any case). In every other
    // case selectedHeight is null, no group below can match, and only the Auto branch can act.
    val selectedHeight = if (selectedFixedQuality != null && selected?.deliveryType.equals("hls", ignoreCase = true) && selected != null) {
        selected.manualHeight()
    } else null
    // Takes the first video group that holds at least one track of exactly that height; heights
    // are compared for equality, so 719 does not match 720.
    val videoGroup = tracks.groups.firstOrNull { group ->
        group.type == C.TRACK_TYPE_VIDEO && selectedHeight != null &&
            (0 until group.length).any { index -> group.getTrackFormat(index).height == selectedHeight }
    }
    val selectedTrackIndex = videoGroup?.let { group ->
        (0 until group.length).firstOrNull { index ->
            selectedHeight != null && group.getTrackFormat(index).height == selectedHeight
        }
    }
    val currentParameters = player.trackSelectionParameters
    if (videoGroup != null && selectedTrackIndex != null) {
        val currentOverride = currentParameters.overrides[videoGroup.mediaTrackGroup]
        // Skips reassigning the parameters when the override already pins exactly this single
        // index, so repeated track callbacks do not keep rewriting the selection.
        if (currentOverride?.trackIndices != listOf(selectedTrackIndex)) {
            // setOverrideForType replaces any existing video override with this single-track one
            // and keeps the other parameters.
            player.trackSelectionParameters = currentParameters.buildUpon()
                .setOverrideForType(
                    TrackSelectionOverride(videoGroup.mediaTrackGroup, selectedTrackIndex)
                )
                .build()
        }
    } else if (qualitySwitcher.value == PlaybackQualityMode.Auto && currentParameters.overrides.isNotEmpty()) {
        // Runs only in Auto mode with some override present. In Fixed mode with no matching
        // height, neither branch runs and existing overrides stay as they are.
        player.trackSelectionParameters = currentParameters.buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
            .build()
    }
}

/**
 * Seeks only if seek errors are not being ignored and the player is READY.
 * PlaybackResumeInitializer picks the target from position, duration and seekability, and a null
 * result means no seek.
 */
private fun seekWhenReady(
    player: ExoPlayer,
    resumeInitializer: PlaybackResumeInitializer,
    ignoringSeekError: State<Boolean>
) {
    if (!ignoringSeekError.value && player.playbackState == Player.STATE_READY) {
        resumeInitializer.seekWhenReady(
            currentPositionMs = player.currentPosition,
            durationMs = player.duration,
            seekable = player.isCurrentMediaItemSeekable
        )?.let(player::seekTo)
    }
}

@OptIn(UnstableApi::class)
@Composable
private fun PlaybackListenerEffect(
    player: ExoPlayer,
    onRequestBack: () -> Unit
) {
    // Keyed only on player, so the onRequestBack captured first stays in use until the player
    // instance changes.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) onRequestBack()
            }
        }
        player.addListener(listener)
        onDispose { player.removeListener(listener) }
    }
}

@OptIn(UnstableApi::class)
private fun createSwipeControlView(
    activity: Activity?,
    swipeIndicator: MutableState<String?>,
    player: ExoPlayer,
    publicWatchSession: PublicWatchControllerState?,
    playerView: MutableState<PlayerView?>,
    controlsVisible: MutableState<Boolean>,
    viewContext: Context
): SwipeControlPlayerView {
    val view = SwipeControlPlayerView(viewContext, activity?.window) { swipeIndicator.value = it }
    // Keeps the last frame on screen when the player is reset, instead of showing a blank view.
    view.setKeepContentOnPlayerReset(true)
    // Stores the view in the caller's state so other code can reach it after it is created.
    playerView.value = view
    view.player = player
    // Guests of a public watch session don't get the playback controls
    view.useController = !(publicWatchSession != null && !publicWatchSession.isHost)
    // Shows the buffering indicator only while playback is requested, not while paused.
    view.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
    // Uses the error's localized message, and falls back to its error code name when there is no
    // message.
    view.setErrorMessageProvider(
        ErrorMessageProvider<PlaybackException> { error ->
            Pair.create(0, error.localizedMessage ?: error.errorCodeName)
        }
    )
    view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    view.setBackgroundColor(android.graphics.Color.BLACK)
    // controlsVisible follows the controller's visibility through isPlayerChromeVisible.
    view.setControllerVisibilityListener(
        PlayerView.ControllerVisibilityListener { visibility ->
            controlsVisible.value = isPlayerChromeVisible(visibility)
        }
    )
    return view
}

private fun onWatchSessionMessage(
    message: WatchSessionMessage,
    publicUids: MutableState<Set<String>>
) {
    // Assigns a new set so Compose sees the change; a uid that is already present leaves the
    // contents unchanged.
    publicUids.value = publicUids.value + message.publicUid
}

private fun adjustSubtitleOffset(
    catalogSubtitleTiming: SubtitleTiming,
    player: ExoPlayer,
    subtitleOffsetMs: MutableLongState,
    catalogSubtitleSelection: MutableState<CatalogSubtitle?>,
    deltaMs: Long
) {
    // Takes the total from what adjust returns rather than adding deltaMs here, so SubtitleTiming
    // keeps the running offset and this state mirrors it.
    subtitleOffsetMs.longValue = catalogSubtitleTiming.adjust(deltaMs)
    // Seeking to the current position refreshes the player's own subtitles
    if (catalogSubtitleSelection.value == null && player.isCurrentMediaItemSeekable) {
        player.seekTo(player.currentPosition)
    }
}

private fun resetSubtitleOffset(
    catalogSubtitleTiming: SubtitleTiming,
    player: ExoPlayer,
    subtitleOffsetMs: MutableLongState,
    catalogSubtitleSelection: MutableState<CatalogSubtitle?>
) {
    // Follows the same pattern as adjustSubtitleOffset: the state takes the value from reset(),
    // and the player's own subtitles are refreshed only when no catalog subtitle is chosen and the
    // item is seekable.
    subtitleOffsetMs.longValue = catalogSubtitleTiming.reset()
    if (catalogSubtitleSelection.value == null && player.isCurrentMediaItemSeekable) {
        player.seekTo(player.currentPosition)
    }
}

private fun turnSubtitlesOff(
    player: ExoPlayer,
    subtitleLabel: MutableState<String>,
    catalogSubtitleSelection: MutableState<CatalogSubtitle?>,
    subtitleMenuOpen: MutableState<Boolean>
) {
    // Clears both subtitle sources, the label and the catalog selection on one side and the
    // player's track on the other, then closes the menu.
    subtitleLabel.value = "Off"
    catalogSubtitleSelection.value = null
    player.setPlaybackSubtitle(null)
    subtitleMenuOpen.value = false
}

private fun selectCatalogSubtitle(
    subtitle: CatalogSubtitle,
    requestSync: Boolean,
    subtitleLabel: MutableState<String>,
    catalogSubtitleSelection: MutableState<CatalogSubtitle?>,
    catalogSubtitleSyncRequest: MutableLongState,
    subtitleMenuOpen: MutableState<Boolean>
) {
    // Leaves the player's subtitle track untouched. It only sets the label and the catalog
    // selection, then closes the menu.
    subtitleLabel.value = "Off"
    catalogSubtitleSelection.value = subtitle
    if (requestSync) {
        // The counter's change is the signal, not its value; for example 3 becomes 4, and anything
        // watching the state reacts to that change. It bumps only when requestSync is true.
        catalogSubtitleSyncRequest.longValue = catalogSubtitleSyncRequest.longValue + 1L
    }
    subtitleMenuOpen.value = false
}

private fun selectPlaybackSubtitle(
    player: ExoPlayer,
    track: PlaybackSubtitleTrack,
    subtitleLabel: MutableState<String>,
    catalogSubtitleSelection: MutableState<CatalogSubtitle?>,
    subtitleMenuOpen: MutableState<Boolean>
) {
    // Clears the catalog selection before setting the player track, so only one subtitle source is
    // active at a time.
    subtitleLabel.value = "Off"
    catalogSubtitleSelection.value = null
    player.setPlaybackSubtitle(track)
    subtitleMenuOpen.value = false
}

private fun selectSubtitleLabel(
    player: ExoPlayer,
    label: String,
    catalogSubtitleSelection: MutableState<CatalogSubtitle?>,
    subtitleLabel: MutableState<String>,
    subtitleMenuOpen: MutableState<Boolean>
) {
    // Clears both subtitle sources and shows the given label in their place.
    catalogSubtitleSelection.value = null
    player.setPlaybackSubtitle(null)
    subtitleLabel.value = label
    subtitleMenuOpen.value = false
}

@OptIn(DelicateCoroutinesApi::class)
private fun saveLearningItem(
    learningRepository: LearningRepository?,
    item: LearningItem,
    movieId: String,
    movie: Movie?,
    learningLines: MutableState<List<LearningSubtitleLine>>,
    pendingLearningItem: MutableState<LearningItem?>
) {
    // Does nothing but clear the pending item when there is no repository.
    if (learningRepository != null) {
        // The id joins "saved_", the item id and the current milliseconds; for example item "w1"
        // at 12345 gives "saved_w1_12345". Text, start and end come from the first learning line
        // that holds an item with the same id, and fall back to "" and 0 when no line matches.
        val savedItem = UserSavedLearningItem(
            "saved_" + item.id + "_" + System.currentTimeMillis(),
            item,
            movieId,
            movie?.title ?: "",
            learningLines.value.firstOrNull { line -> line.learningItems.any { it.id == item.id } }?.enText ?: "",
            learningLines.value.firstOrNull { line -> line.learningItems.any { it.id == item.id } }?.startMs ?: 0L,
            learningLines.value.firstOrNull { line -> line.learningItems.any { it.id == item.id } }?.endMs ?: 0L,
            LearningStatus.NEW
        )
        // GlobalScope is not cancelled with the screen, so the save keeps running after the player
        // is left.
        GlobalScope.launch { learningRepository.saveLearningItem(savedItem) }
    }
    // The pending item is cleared in every case, whether or not a save was started.
    pendingLearningItem.value = null
}

private fun playLearningItemLine(
    onLearningItemClicked: ((Long, Long) -> Unit)?,
    learningLines: MutableState<List<LearningSubtitleLine>>,
    item: LearningItem,
    pendingLearningItem: MutableState<LearningItem?>
) {
    // Finds the line the same way saveLearningItem does: the first line that holds an item with
    // this id.
    val line = learningLines.value.firstOrNull { line -> line.learningItems.any { it.id == item.id } }
    if (line != null && onLearningItemClicked != null) {
        // Passes that line's start and end only when both the line and the callback exist;
        // otherwise nothing plays, but the pending item is still cleared.
        onLearningItemClicked(line.startMs, line.endMs)
    }
    pendingLearningItem.value = null
}

@UnstableApi
private class QualityLockListener(
    private val qualities: List<MovieQuality>,
    private val player: ExoPlayer,
    private val selectedQualityUrl: MutableState<String>,
    private val qualitySwitcher: MutableState<PlaybackQualityMode>
) : Player.Listener {
    /**
     * Reapplies the lock on every track change, using the tracks passed to this callback.
     */
    override fun onTracksChanged(tracks: Tracks) {
        applyQualityLock(qualities, player, selectedQualityUrl, qualitySwitcher, tracks)
    }
}

/*
 * Renders a single incoming watch-session message as an overlay card that the caller dismisses
 * through callbacks. The reply flag and draft text are keyed on the message's publicUid, so a new
 * message starts fresh in non-reply mode with an empty draft. A timer runs per message and is
 * checked against the reply flag, so starting a reply keeps the card up. The Reply button doubles
 * as Send once reply mode is on.
 */

// Shows a watch-session message with an optional identity row, a reply field,
// and reply and read buttons, with a timeout that fires if no reply is started.
@Composable
private fun FullscreenWatchMessage(
    message: WatchSessionMessage,
    showIdentity: Boolean,
    onReply: (String) -> Unit,
    onRead: () -> Unit,
    onTimeout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keying on publicUid means a different message arriving through the same slot resets this to
    // false rather than inheriting the previous reply mode.
    var replying by remember(message.publicUid) { mutableStateOf(false) }
    var draft by remember(message.publicUid) { mutableStateOf("") }
    // Restarts whenever publicUid changes and is cancelled if the card leaves composition, so
    // onTimeout fires at most once per message and only while it is still shown.
    LaunchedEffect(message.publicUid) {
        delay(5_000)
        // Reads replying after the wait, so tapping Reply at any point within the 5 seconds (for
        // example at 4.9 s) suppresses the timeout.
        if (!replying) onTimeout()
    }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = Color(0xEE121B2E),
        tonalElevation = 8.dp,
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // When false, only the content and buttons show, without the avatar and sender name.
            if (showIdentity) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    MovieBoxImage(
                        stableKey = message.senderPublicUid,
                        title = message.senderDisplayName,
                        modifier = Modifier.size(32.dp),
                        remoteUrl = message.senderAvatarUrl,
                    )
                    Text(message.senderDisplayName, color = Color(0xFFC79BFF), fontWeight = FontWeight.Bold)
                }
            }
            Text(message.content, color = Color.White)
            if (replying) {
                // Only present after the first Reply tap, so the draft is typed here before the
                // same button sends it.
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Quick reply") },
                    maxLines = 2,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                TextButton(
                    onClick = {
                        if (replying && draft.isNotBlank()) onReply(draft) else replying = true
                    },
                ) {
                    Text(if (replying) "Send" else "Reply")
                }
                // Leaves the card through onRead, separate from the timeout path.
                TextButton(onClick = onRead) {
                    Text("More")
                }
            }
        }
    }
}

@Composable
internal fun BackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت", tint = Color.White)
}

@Composable
private fun NextEpisodeIcon(movie: Movie) {
    Icon(Icons.Default.SkipNext, "قسمت بعد ${movie.nextEpisodeNumber ?: ""}", tint = Color.White)
}

@Composable
private fun PreviousEpisodeIcon(movie: Movie) {
    Icon(Icons.Default.SkipPrevious, "قسمت قبل ${movie.previousEpisodeNumber ?: ""}", tint = Color.White)
}

@Composable
private fun OrientationIcon(isLandscape: State<Boolean>) {
    Icon(
        if (isLandscape.value) Icons.Default.StayCurrentPortrait else Icons.Default.StayCurrentLandscape,
        if (isLandscape.value) "حالت عمودی" else "حالت افقی",
        tint = Color.White,
    )
}

@Composable
private fun SubtitlesIcon() {
    Icon(Icons.Default.ClosedCaption, "زیرنویس", tint = Color.White)
}

@Composable
private fun SpeedIcon() {
    Icon(Icons.Default.Speed, "سرعت پخش", tint = Color.White)
}

@Composable
private fun PictureInPictureIcon() {
    Icon(Icons.Default.PictureInPictureAlt, "تصویر در تصویر", tint = Color.White)
}

@Composable
internal fun MoreIcon() {
    Icon(Icons.Default.MoreVert, "بیشتر", tint = Color.White)
}

@Composable
private fun SkipCreditsText() {
    Text("رد کردن تیتراژ")
}

@Composable
private fun SkipCreditsIcon() {
    Icon(Icons.Default.FastForward, null)
}

private val playbackSpeeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

/** One entry per playback speed; picking one sets the speed and closes the menu. */
@Composable
private fun SpeedMenuItems(playbackSpeed: MutableState<Float>, menuOpen: MutableState<Boolean>) {
    playbackSpeeds.forEach { speed ->
        DropdownMenuItem(
            text = { Text(if (speed == 1f) "عادی" else "${speed}x") },
            onClick = {
                playbackSpeed.value = speed
                menuOpen.value = false
            },
            trailingIcon = if (playbackSpeed.value == speed) {
                { Icon(Icons.Default.Check, null) }
            } else {
                null
            },
        )
    }
}

/**
 * Automatic quality first, then each quality that can be chosen by hand. A manual choice fixes the
 * mode on that stream; automatic quality picks a stream for the current bandwidth at once.
 */
@Composable
private fun QualityMenuItems(
    qualityMode: MutableState<PlaybackQualityMode>,
    selectedStream: MutableState<String>,
    qualities: List<MovieQuality>,
    bandwidthMeter: DefaultBandwidthMeter,
    movie: Movie?,
    menuOpen: MutableState<Boolean>,
) {
    DropdownMenuItem(
        text = { Text("خودکار") },
        onClick = {
            qualityMode.value = PlaybackQualityMode.Auto
            choosePlaybackStream(
                PlaybackQualityMode.Auto,
                qualities,
                bandwidthMeter.bitrateEstimate,
                movie?.durationSeconds ?: 0,
                movie?.hlsUrl.orEmpty(),
            ).takeIf { it.isNotBlank() }?.let { selectedStream.value = it }
            menuOpen.value = false
        },
        trailingIcon = if (qualityMode.value == PlaybackQualityMode.Auto) {
            { Icon(Icons.Default.Check, null) }
        } else {
            null
        },
    )
    qualities.filter { it.isManualQualitySelectable() && it.streamUrl.isNotBlank() }.forEach { quality ->
        DropdownMenuItem(
            text = { Text(quality.quality) },
            onClick = {
                qualityMode.value = PlaybackQualityMode.Fixed(quality.streamUrl)
                selectedStream.value = quality.streamUrl
                menuOpen.value = false
            },
            trailingIcon = if (qualityMode.value == PlaybackQualityMode.Fixed(quality.streamUrl)) {
                { Icon(Icons.Default.Check, null) }
            } else {
                null
            },
        )
    }
}

/**
 * Public playback for this title: on, the title is listed for watching together and requests can
 * arrive; off, it is withdrawn. Guests of another host's session see the host instead.
 */
@Composable
private fun MoreMenuItems(
    publicPlaybackEnabled: State<Boolean>,
    uiState: State<StreamingUiState>,
    movieId: String,
    movie: Movie?,
    publicWatchState: PublicWatchControllerState?,
    menuOpen: MutableState<Boolean>,
) {
    if (publicWatchState != null && !publicWatchState.isHost) {
        DropdownMenuItem(text = { Text("در حال تماشای مشترک") }, onClick = { menuOpen.value = false }, enabled = false)
        return
    }
    DropdownMenuItem(
        text = { Text(if (publicPlaybackEnabled.value) "پایان تماشای عمومی" else "تماشای عمومی") },
        onClick = {
            PublicPlaybackPreference.set(
                enabled = !publicPlaybackEnabled.value,
                isAuthenticated = uiState.value.isLoggedIn,
                titlePublicUid = movieId,
                contentType = if (movie?.type == "series_episode") "episode" else "movie",
            )
            menuOpen.value = false
        },
        enabled = uiState.value.isLoggedIn,
    )
}

/** A request to watch together, with accept and reject buttons. */
@Composable
private fun WatchRequestCard(request: IncomingWatchRequest, controller: PublicWatchSessionController?) {
    Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xE6221836))) {
        Column(Modifier.padding(10.dp)) {
            Text(request.requester.displayName, color = Color.White)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                TextButton(onClick = { controller?.acceptRequest(request.publicUid) }) { Text("پذیرفتن") }
                TextButton(onClick = { controller?.rejectRequest(request.publicUid) }) { Text("رد") }
            }
        }
    }
}

@Composable
private fun ReplacementNoticeText(state: PublicWatchControllerState?) {
    Text(
        state?.replacementNotice.orEmpty(),
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        color = Color.White,
    )
}

/**
 * Offered while playback resumed from a saved position: starting over seeks to the beginning and
 * hides the card.
 */
@Composable
private fun ResumeCardContent(resumeInitializer: PlaybackResumeInitializer, player: ExoPlayer, showResumeCard: MutableState<Boolean>) {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("ادامه پخش از جای قبلی", color = Color.White)
        TextButton(onClick = {
            resumeInitializer.startOver()
            player.seekTo(0L)
            showResumeCard.value = false
        }) { Text("از ابتدا") }
    }
}
