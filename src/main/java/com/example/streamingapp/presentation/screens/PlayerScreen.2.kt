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
package com.example.streamingapp.presentation.screens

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
import androidx.compose.runtime.Composable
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
import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.model.LearningItem
import com.example.streamingapp.domain.model.LearningSubtitleLine
import com.example.streamingapp.domain.repository.LearningRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.UserEventRepository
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
import com.example.streamingapp.presentation.player.PublicWatchSessionController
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
    val activity = remember(context) { findActivity(context) }
    val orientationLease = remember(activity) { ScreenOrientation.acquire(activity) }
    DisposableEffect(orientationLease) {
        onDispose { orientationLease.release() }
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
        offlineLookup = MovieBoxStreamDownloads.readPreferredPlaybackSource(context, downloadIdentityKey, movieId)
    }
    val offlineLookupComplete = offlineLookup != null
    val offlineMetadata = offlineLookup?.getOrNull()

    // The catalog movie wins; a finished download fills in when the catalog has nothing.
    val movie = (details?.movie ?: state.selectedMovie)?.takeIf { state.selectedMovieId == movieId }
        ?: offlineMetadata?.let { offlineMovie(it) }
    // The catalog quality list is used if it is non-empty. Otherwise a single quality built from
    // the download is used, and with neither the list is empty.
    val qualities = details?.qualities.orEmpty().ifEmpty {
        offlineMetadata?.let { listOf(offlineQuality(it)) }.orEmpty()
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
    val offlineSource = remember(movieId, downloadIdentityKey, qualities, movie?.hlsUrl) {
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
    val lastEnqueuedStream = remember(movieId, cacheWhilePlaying) { mutableStateOf<String?>(null) }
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
        autoSwitchQuality(
            explicitQualityRequested, player, qualities, bandwidthMeter, movie,
            qualityModeState, lastQualitySwitchMs, selectedStreamState,
        )
    }
    val currentAutoSwitch by rememberUpdatedState(autoSwitch)

    // The system back gesture and the top-bar back button call handleBack with the same arguments,
    // so both exits record coverage and release orientation the same way.
    BackHandler {
        handleBack(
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
    val finishResume = { finishPlaybackResume(player, resumeInitializer, followsPublicWatchState) }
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
            ?.let { localSubtitles(it, context) }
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
        setPlaybackSubtitle(player, null)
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
                    toUserEvent(milestone, movieId, recommendationAttribution, currentPosition, player.duration)
                )
            }

            val creditsStartMs = movie?.creditsStartMs
            val creditsEndMs = movie?.creditsEndMs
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
                movie?.type != "series_episode" &&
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
                publicWatchState?.activeSession?.titlePublicUid == movieId &&
                publicWatchState.isHost &&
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
        onDispose { releasePlayer(player, viewModel, movieId) }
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
                createPlayerView(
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
                        handleBack(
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
                },
                { dismissWatchMessage(incomingMessage, dismissedMessageIdsState) },
                Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(start = 16.dp, top = 112.dp, end = 16.dp),
            )
        }
    }

    if (showSubtitleSelector) {
        // The player's own subtitle tracks are read from the state filled by observePlayerTracks.
        val playbackTracks = playbackSubtitleTracks(playerTracksState.value)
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
                            selectPlaybackSubtitleTrack(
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
                            selectLearningSubtitleMode(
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
            { offsetMs -> applySubtitleOffset(subtitleTiming, player, subtitleOffsetState, externalSubtitleState, offsetMs) },
            { resetSubtitleOffset(subtitleTiming, player, subtitleOffsetState, externalSubtitleState) },
        )
    }

    // The popup appears while a word is selected. Saving, playing the segment or closing the popup
    // all work through the selectedWord state.
    selectedWord?.let { item ->
        WordMeaningPopup(
            item,
            movie?.title ?: "",
            { saveLearningWord(learningRepo, item, movieId, movie, subtitleLinesState, selectedWordState) },
            { playWordSegment(onPlaySegment, subtitleLinesState, item, selectedWordState) },
            { selectedWord = null },
        )
    }
}
