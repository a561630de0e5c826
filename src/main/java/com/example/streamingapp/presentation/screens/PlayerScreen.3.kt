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
package com.example.streamingapp.presentation.screens

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Pair
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.C
import androidx.media3.common.ErrorMessageProvider
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.streamingapp.data.media.StreamPauseLoaderController
import com.example.streamingapp.data.media.SubtitleTiming
import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.model.CatalogSubtitle
import com.example.streamingapp.domain.model.LearningItem
import com.example.streamingapp.domain.model.LearningStatus
import com.example.streamingapp.domain.model.LearningSubtitleLine
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieQuality
import com.example.streamingapp.domain.model.UserSavedLearningItem
import com.example.streamingapp.domain.model.social.WatchSessionMessage
import com.example.streamingapp.domain.repository.LearningRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import com.example.streamingapp.presentation.ScreenOrientation
import com.example.streamingapp.presentation.player.PlaybackAttemptTelemetry
import com.example.streamingapp.presentation.player.PlaybackQualityMode
import com.example.streamingapp.presentation.player.PlaybackResumeInitializer
import com.example.streamingapp.presentation.player.PlaybackSelectionStore
import com.example.streamingapp.presentation.player.PlaybackSubtitleTrack
import com.example.streamingapp.presentation.player.PlaybackTelemetrySession
import com.example.streamingapp.presentation.player.PublicWatchControllerState
import com.example.streamingapp.presentation.player.SwipeControlPlayerView
import com.example.streamingapp.presentation.player.WatchedCoverageTracker
import com.example.streamingapp.presentation.player.manualHeight
import com.example.streamingapp.presentation.player.setPlaybackSubtitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Passes every argument unchanged and in the same order to requestBack, so the whole back flow
 * lives there.
 */
internal fun onBackRequested(
    watchedCoverageTracker: WatchedCoverageTracker,
    player: ExoPlayer,
    watchRepository: MovieRepository,
    coroutineScope: CoroutineScope,
    viewModel: MainViewModel,
    movieId: String,
    playbackPositionMs: MutableState<Long>,
    userEventRepository: UserEventRepository,
    telemetry: PlaybackAttemptTelemetry,
    recommendationAttribution: RecommendationAttribution?,
    exitPlaybackOnBack: MutableState<Boolean>,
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
        playbackPositionMs,
        userEventRepository,
        telemetry,
        recommendationAttribution,
        exitPlaybackOnBack,
        orientationLease,
        onBackClick
    )
}

@OptIn(UnstableApi::class)
@Composable
private fun EventEffect(
    player: ExoPlayer,
    movieId: String,
    qualities: List<MovieQuality>,
    movie: Movie?,
    autoResume: Boolean,
    selectedQualityUrl: MutableState<String>,
    selectionStore: PlaybackSelectionStore,
    telemetry: PlaybackAttemptTelemetry,
    coverageTracker: WatchedCoverageTracker,
    playbackTelemetrySession: PlaybackTelemetrySession,
    exitPlaybackOnBack: MutableState<Boolean>,
    userEventRepository: UserEventRepository,
    recommendationAttribution: RecommendationAttribution?,
    viewModel: MainViewModel,
    scope: CoroutineScope,
    ended: MutableState<Boolean>,
    ignoringSeekError: State<Boolean>,
    startPositionMs: MutableState<Long>,
    appContext: Context,
    pauseStreamOnStop: String,
    resumeStreamOnStart: String,
    pauseLoaderController: StreamPauseLoaderController
) {
    // Keyed only on player and movieId, so a new movie removes the old PlayerListener and builds a
    // new one from the current arguments. A change to any other argument alone does not rebuild
    // it, and the listener keeps the values it captured.
    DisposableEffect(player, movieId) {
        val listener = PlayerListener(
            movieId = movieId,
            qualities = qualities,
            movie = movie,
            autoResume = autoResume,
            selectedQualityUrl = selectedQualityUrl,
            selectionStore = selectionStore,
            telemetry = telemetry,
            coverageTracker = coverageTracker,
            player = player,
            playbackTelemetrySession = playbackTelemetrySession,
            exitPlaybackOnBack = exitPlaybackOnBack,
            userEventRepository = userEventRepository,
            recommendationAttribution = recommendationAttribution,
            viewModel = viewModel,
            scope = scope,
            ended = ended,
            ignoringSeekError = ignoringSeekError,
            startPositionMs = startPositionMs,
            appContext = appContext,
            pauseStreamOnStop = pauseStreamOnStop,
            resumeStreamOnStart = resumeStreamOnStart,
            pauseLoaderController = pauseLoaderController
        )
        player.addListener(listener)
        // Removing the listener on dispose stops a replaced or left screen from still getting
        // callbacks from the same player instance.
        onDispose { player.removeListener(listener) }
    }
}

@OptIn(UnstableApi::class)
@Composable
private fun QualityEffect(
    player: ExoPlayer,
    qualities: List<MovieQuality>,
    selectedQualityUrl: MutableState<String>,
    qualitySwitcher: MutableState<PlaybackQualityMode>
) {
    // A new quality list rebuilds the listener so that later track changes are matched against the
    // current list.
    DisposableEffect(player, qualities) {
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
        onDispose { player.removeListener(listener) }
    }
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
        manualHeight(selected)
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
            isSeekable = player.isCurrentMediaItemSeekable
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
    swipeIndicator: MutableState<String>,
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
    view.setBackgroundColor(Color.BLACK)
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
private class PlayerListener(
    private val movieId: String,
    private val qualities: List<MovieQuality>,
    private val movie: Movie?,
    private val autoResume: Boolean,
    private val selectedQualityUrl: MutableState<String>,
    private val selectionStore: PlaybackSelectionStore,
    private val telemetry: PlaybackAttemptTelemetry,
    private val coverageTracker: WatchedCoverageTracker,
    private val player: ExoPlayer,
    private val playbackTelemetrySession: PlaybackTelemetrySession,
    private val exitPlaybackOnBack: MutableState<Boolean>,
    private val userEventRepository: UserEventRepository,
    private val recommendationAttribution: RecommendationAttribution?,
    private val viewModel: MainViewModel,
    private val scope: CoroutineScope,
    private val ended: MutableState<Boolean>,
    private val ignoringSeekError: State<Boolean>,
    private val startPositionMs: MutableState<Long>,
    private val appContext: Context,
    private val pauseStreamOnStop: String,
    private val resumeStreamOnStart: String,
    private val pauseLoaderController: StreamPauseLoaderController
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_ENDED -> {
                // Flushes coverage at the final position before launching complete, so the
                // completed record includes the last segment.
                coverageTracker.flush(player.currentPosition)
                scope.launch { coverageTracker.complete() }
                playbackTelemetrySession.stop(
                    positionMs = player.currentPosition,
                    durationMs = player.duration,
                    exitPlaybackOnBack = exitPlaybackOnBack.value
                )
                // Launches the store's reset only when a movie id to reset is available on
                // completion.
                selectionStore.resetIfCompleted?.let { resetMovieId ->
                    scope.launch { selectionStore.resetIfCompleted(resetMovieId) }
                }
                // Sets ended last, after telemetry has stopped and the resets have been scheduled.
                ended.value = true
            }
            Player.STATE_READY, Player.STATE_BUFFERING -> {
                // A snapshot of the position is written on both READY and BUFFERING, but coverage
                // is flushed and completed only on READY.
                selectionStore.writeSnapshot(player.currentPosition)
                if (playbackState == Player.STATE_READY) {
                    coverageTracker.flush(player.currentPosition)
                    scope.launch { coverageTracker.complete() }
                }
            }
        }
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        // Forwards each speed change so the telemetry session records the current playback rate.
        playbackTelemetrySession.setPlaybackRate(playbackParameters.speed)
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // Records a jump only when seek errors are not being ignored and the new position is more
        // than 2 s past startPositionMs. The reason and direction are not checked: with a start of
        // 60000, a move to 61500 is skipped, while one to 62001, even backward from 300000, is
        // recorded.
        if (!ignoringSeekError.value && newPosition.positionMs > startPositionMs.value + 2_000L) {
            coverageTracker.recordJump(
                fromMs = oldPosition.positionMs,
                toMs = newPosition.positionMs,
                currentMs = player.currentPosition
            )
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // A behind-live-window error is dropped entirely while seek errors are being ignored, with
        // no telemetry stop and no reset.
        if (ignoringSeekError.value && error.isBehindLiveWindow()) return
        playbackTelemetrySession.stop(
            positionMs = player.currentPosition,
            durationMs = player.duration,
            exitPlaybackOnBack = exitPlaybackOnBack.value
        )
        // resetOnError returns a movie id or null, and only a non-null id launches a reset.
        val movieIdToReset = selectionStore.resetOnError()
        if (movieIdToReset != null) scope.launch { selectionStore.reset(movieIdToReset) }
        // The selected quality URL is what gets reported as qualityId.
        telemetry.record(
            movieId = movieId,
            qualityId = selectedQualityUrl.value,
            errorType = error.errorCodeName,
            message = error.message.orEmpty()
        )
    }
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
