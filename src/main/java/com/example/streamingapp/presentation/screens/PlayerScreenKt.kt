/*
 * Runs the player screen's side work around an ExoPlayer: it mirrors the player's tracks into
 * state, picks an auto-quality stream from measured bandwidth, registers the current stream as a
 * download, sends watched-coverage events and handles the back action. Shared state lives in
 * Compose mutable holders passed in by the caller, so calls across recompositions read and update
 * the same stream URL, last download request, covered buckets and exit flag. On back, the tracker
 * is observed once more, the player paused, a final coverage event sent and progress saved before
 * navigating away.
 */
package com.example.streamingapp.presentation.screens

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.example.streamingapp.data.media.MovieBoxStreamDownloads
import com.example.streamingapp.data.media.isHlsStream
import com.example.streamingapp.data.media.streamDownloadSource
import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieQuality
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import com.example.streamingapp.presentation.ScreenOrientation
import com.example.streamingapp.presentation.player.PlaybackAttemptTelemetry
import com.example.streamingapp.presentation.player.PlaybackQualityMode
import com.example.streamingapp.presentation.player.WatchedCoverageTracker
import com.example.streamingapp.presentation.player.choosePlaybackStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import androidx.compose.runtime.State
import androidx.media3.ui.PlayerView
import com.example.streamingapp.data.media.StreamDownloadMetadata
import com.example.streamingapp.domain.model.CatalogSubtitle
import com.example.streamingapp.domain.model.LearningItem
import com.example.streamingapp.domain.model.LearningSubtitleLine
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.presentation.player.PlaybackMilestone
import com.example.streamingapp.presentation.player.WatchedCoverageSnapshot
import kotlin.ranges.coerceAtLeast

// Keeps the tracks state in sync with the player while the effect is active.
internal fun DisposableEffectScope.observePlayerTracks(
    player: ExoPlayer,
    currentTracks: MutableState<Tracks>,
): DisposableEffectResult {
    val listener = object : Player.Listener {
        override fun onTracksChanged(tracks: Tracks) {
            currentTracks.value = tracks
        }
    }
    // Seeding with player.currentTracks before the listener is added keeps the state correct even
    // if no track change fires after the effect starts.
    currentTracks.value = player.currentTracks
    player.addListener(listener)
    // The same listener object is removed, so a re-run effect does not leave an old listener
    // writing into the state.
    return onDispose { player.removeListener(listener) }
}

// In auto mode, switches to the stream that fits the measured bandwidth,
// at most once every 15 seconds and only while the player is ready.
internal fun maybeSwitchAutoStream(
    adaptationDisabled: Boolean,
    player: ExoPlayer,
    qualities: List<MovieQuality>,
    bandwidthMeter: DefaultBandwidthMeter,
    movie: Movie?,
    qualityMode: MutableState<PlaybackQualityMode>,
    lastAutoSwitchMs: MutableLongState,
    currentStreamUrl: MutableState<String>,
) {
    // elapsedRealtime is monotonic, so wall-clock changes cannot shorten or stretch the gap; e.g.
    // last switch at 100000 ms and now 112000 ms gives 12000, under 15000, so nothing happens
    // until 115000.
    val nowMs = SystemClock.elapsedRealtime()
    if (!adaptationDisabled &&
        qualityMode.value == PlaybackQualityMode.Auto &&
        player.playbackState == Player.STATE_READY &&
        nowMs - lastAutoSwitchMs.longValue >= 15_000L
    ) {
        val nextStream = choosePlaybackStream(
            qualityMode.value,
            qualities,
            bandwidthMeter.bitrateEstimate,
            movie?.durationSeconds ?: 0,
            movie?.hlsUrl.orEmpty(),
        )
        // A blank or unchanged result leaves both the URL and the timer untouched, so the
        // 15-second wait restarts only after a real switch.
        if (nextStream.isNotBlank() && nextStream != currentStreamUrl.value) {
            currentStreamUrl.value = nextStream
            lastAutoSwitchMs.longValue = nowMs
        }
    }
}

fun enqueueSelectedStream(
    cacheWhilePlaying: Boolean,
    qualities: List<MovieQuality>,
    movie: Movie?,
    player: ExoPlayer,
    context: Context,
    identityKey: String,
    titleId: String,
    contentId: String,
    currentStreamUrl: MutableState<String>,
    lastDownloadRequest: MutableState<String>,
) {
    // lastDownloadRequest holds the last URL enqueued without error, so each stream URL is
    // registered once; switching to a new URL enqueues again.
    if (!cacheWhilePlaying ||
        currentStreamUrl.value.isBlank() ||
        currentStreamUrl.value == lastDownloadRequest.value
    ) return
    // The current URL may match either a quality's stream URL or its download URL; with no match,
    // selectedQuality is null and quality, container and size fall back to empty or 0.
    val selectedQuality = qualities.firstOrNull {
        it.streamUrl == currentStreamUrl.value || it.downloadUrl == currentStreamUrl.value
    }
    val currentIsHls = isHlsStream(
        selectedStream = currentStreamUrl.value,
        deliveryType = selectedQuality?.deliveryType,
        fallbackHlsUrl = movie?.hlsUrl
    )
    // Leaving early here does not touch lastDownloadRequest, so a later call tries the same URL
    // again.
    val downloadUrl = streamDownloadSource(
        selectedStream = currentStreamUrl.value,
        source = selectedQuality,
        isHls = currentIsHls
    ) ?: return
    try {
        // Movie title and episode title are joined with a bullet after dropping blanks and
        // duplicates, so an episode title equal to the title appears once; if both are missing or
        // blank, a fixed fallback label is used.
        val title = listOfNotNull(movie?.title, movie?.episodeTitle)
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(" • ")
            .ifBlank { "فیلم یا سریال" }
        MovieBoxStreamDownloads.enqueue(
            context = context,
            identityKey = identityKey,
            titleId = titleId,
            contentId = contentId,
            title = title,
            quality = selectedQuality?.quality.orEmpty(),
            source = downloadUrl,
            isHls = currentIsHls,
            startPositionMs = player.currentPosition,
            posterUrl = movie?.posterUrl.orEmpty(),
            seasonNumber = movie?.seasonNumber,
            episodeNumber = movie?.episodeNumber,
            durationSeconds = movie?.durationSeconds ?: 0,
            container = selectedQuality?.container.orEmpty(),
            expectedBytes = selectedQuality?.sizeBytes ?: 0L,
        )
        // Set only after enqueue returns, so a thrown failure leaves the URL open for another
        // attempt.
        lastDownloadRequest.value = currentStreamUrl.value
    } catch (error: Exception) {
        // Stream downloads isolate their own error boundary from playback.
        Log.w("MovieBoxPlayback", "Stream download registration failed: ${error.javaClass.simpleName}")
    }
}

internal fun enqueueCoverageSnapshot(
    eventRepository: UserEventRepository?,
    player: ExoPlayer,
    watchedCoverage: WatchedCoverageTracker,
    playbackAttempt: PlaybackAttemptTelemetry,
    movieId: String,
    attribution: RecommendationAttribution?,
    viewModel: MainViewModel,
    scope: CoroutineScope,
    lastSnapshotHexState: MutableState<String>,
    force: Boolean = false,
) {
    val repository = eventRepository ?: return
    // ExoPlayer reports an unknown duration as a negative value, so nothing is sent until the
    // length is known.
    val duration = player.duration.takeIf { it > 0L } ?: return
    val snapshot = watchedCoverage.snapshot()
    // Periodic sends are skipped when nothing is covered or the covered-bucket hex matches the
    // last send; a final exit always goes on.
    if (!force && snapshot.coveredFraction <= 0.0) return
    if (!force && snapshot.coveredBucketsHex == lastSnapshotHexState.value) return
    val metadata = playbackAttempt.metadata(
        snapshot = snapshot,
        durationMs = duration,
        attemptEnded = force,
    ) ?: return
    // Recorded before the event is sent, so the same bucket set is not sent twice even if the
    // launched track call fails.
    lastSnapshotHexState.value = snapshot.coveredBucketsHex
    val event = snapshot.toUserEvent(movieId, attribution, metadata)
    if (force) {
        // Exit events are handed to the view model rather than the screen scope.
        viewModel.trackPlaybackExit(repository, event)
    } else {
        scope.launch { repository.track(event) }
    }
}

internal fun requestBack(
    coverageTracker: WatchedCoverageTracker,
    player: ExoPlayer,
    repository: MovieRepository?,
    scope: CoroutineScope,
    viewModel: MainViewModel,
    movieId: String,
    exitStarted: MutableState<Boolean>,
    userEventRepository: UserEventRepository?,
    playbackAttemptTelemetry: PlaybackAttemptTelemetry,
    recommendationAttribution: RecommendationAttribution?,
    coveredBuckets: MutableState<String>,
    orientationLease: ScreenOrientation.Lease,
    onBack: () -> Unit,
) {
    // The flag makes a second back press, such as a quick double tap, return at once instead of
    // running the exit again.
    if (exitStarted.value) return
    exitStarted.value = true
    val exitNowMs = SystemClock.elapsedRealtime()
    // One last observation, marked not playing, is fed to the tracker before the final snapshot so
    // that snapshot reflects the exit position.
    coverageTracker.observe(
        positionMs = player.currentPosition,
        durationMs = player.duration,
        isPlaying = false,
        nowMs = exitNowMs,
        playbackSpeed = player.playbackParameters.speed,
    )
    player.pause()
    enqueueCoverageSnapshot(
        eventRepository = userEventRepository,
        player = player,
        watchedCoverage = coverageTracker,
        playbackAttempt = playbackAttemptTelemetry,
        movieId = movieId,
        attribution = recommendationAttribution,
        viewModel = viewModel,
        scope = scope,
        lastSnapshotHexState = coveredBuckets,
        force = true,
    )
    // Truncates to whole seconds: 59999 ms gives 59, and anything under 1000 ms gives 0, which
    // skips saving progress.
    val seconds = (player.currentPosition / 1000L).toInt()
    // The orientation lease is closed just before onBack on every exit path.
    val exitNavigation = {
        orientationLease.close()
        onBack()
    }
    if (seconds <= 0) {
        exitNavigation()
    } else if (repository != null && repository.isLoggedIn()) {
        // Leave only after the history save has finished, whether it succeeded or not.
        scope.launch {
            runCatching { repository.saveHistory(movieId, seconds) }
            exitNavigation()
        }
    } else {
        // With no repository or no login, progress goes through the view model and navigation
        // happens at once without waiting.
        viewModel.saveProgress(movieId, seconds)
        exitNavigation()
    }
}

/*
 * Helpers for the player screen. Thin getter and setter extensions read or replace the value of
 * Compose state holders, with the Long ones going through longValue on MutableLongState. Playback
 * milestones and watched-coverage snapshots become analytics UserEvents carrying optional
 * recommendation attribution. A Context can be walked up to its hosting Activity. Two predicates
 * decide whether the player controls count as visible and whether the screen should stay awake.
 */

internal fun MutableState<Boolean>.isFullscreenWatchEnabled(): Boolean = value

private fun MutableState<Boolean>.setFullscreenWatchEnabled(enabled: Boolean) { value = enabled }

private fun MutableState<String>.fullscreenWatchVisibleName(): String = value

/**
 * PLAY maps to MOVIE_STARTED, while both progress milestones share WATCH_DURATION_PERCENT and are
 * told apart only by the "milestone" entry, the lowercased enum name, so PROGRESS_75 yields
 * "progress_75". Because the when is an expression over the enum, a new PlaybackMilestone value
 * will not compile until it gets a branch here.
 */
internal fun PlaybackMilestone.toUserEvent(
    movieId: String,
    attribution: RecommendationAttribution?,
    positionMs: Long,
    durationMs: Long
): UserEvent = UserEvent(
    type = when (this) {
        PlaybackMilestone.PLAY -> UserEventType.MOVIE_STARTED
        PlaybackMilestone.PROGRESS_25, PlaybackMilestone.PROGRESS_75 -> UserEventType.WATCH_DURATION_PERCENT
    },
    movieId = movieId,
    recommendationId = attribution?.recommendationId,
    metadata = mapOf(
        "watchedMs" to positionMs.coerceAtLeast(0).toString(),
        "durationMs" to durationMs.coerceAtLeast(0).toString(),
        "milestone" to name.lowercase()
    ),
    attribution = attribution
)

/**
 * Unlike the milestone mapping, no fields of the snapshot are read: the caller builds the metadata
 * map and it is passed through unchanged, always with WATCH_DURATION_PERCENT as the type.
 */
private fun WatchedCoverageSnapshot.toUserEvent(
    movieId: String,
    attribution: RecommendationAttribution?,
    metadata: Map<String, String>
): UserEvent = UserEvent(
    type = UserEventType.WATCH_DURATION_PERCENT,
    movieId = movieId,
    recommendationId = attribution?.recommendationId,
    metadata = metadata,
    attribution = attribution
)

// Unwraps the ContextWrapper chain until an Activity is found.
internal fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        // Activity is itself a ContextWrapper, so the check must come before unwrapping or the
        // Activity would be skipped.
        if (current is Activity) return current
        current = current.baseContext
    }
    // Reached when the chain ends at a context that is not a wrapper, so callers must handle a
    // missing Activity.
    return null
}

internal fun State<StreamingUiState>.value(): StreamingUiState = value
internal fun State<Boolean>.flag(): Boolean = value
private fun State<String>.text(): String = value
/**
 * Returns the stored lambda without invoking it, so the caller decides when it runs.
 */
internal fun State<() -> Unit>.callback(): () -> Unit = value
private fun MutableState<String>.setPendingDeleteTitle(value: String) { this.value = value }

private fun MutableState<PlayerView?>.setPlayerView(view: PlayerView?) { value = view }

private fun MutableState<String>.setPendingDownloadLabel(value: String) { this.value = value }

private fun MutableState<Set<String>>.setPendingDownloadIds(ids: Set<String>) { value = ids }

private fun MutableState<Result<StreamDownloadMetadata>?>.setDownloadResult(result: Result<StreamDownloadMetadata>?) { value = result }

internal fun MutableState<PlaybackQualityMode>.setQualityMode(mode: PlaybackQualityMode) { value = mode }
internal fun MutableState<String>.setCurrentUrl(url: String) { value = url }
private fun MutableState<String>.setErrorMessage(message: String) { value = message }
/**
 * Writes through longValue, the unboxed setter on MutableLongState, like the other Long setters
 * below.
 */
private fun MutableLongState.setStartMs(value: Long) { this.longValue = value }

private fun MutableLongState.setWatchedMs(value: Long) { this.longValue = value }

private fun MutableState<String>.setSessionId(value: String) { this.value = value }

private fun MutableLongState.setProgressMs(value: Long) { this.longValue = value }

internal fun MutableState<Tracks>.setTracks(tracks: Tracks) { value = tracks }
private fun MutableState<List<LearningSubtitleLine>>.setSubtitleLines(lines: List<LearningSubtitleLine>) { value = lines }
private fun MutableState<LearningItem?>.setLearningItem(item: LearningItem?) { value = item }
/**
 * Returns the stored lambda without calling it.
 */
private val State<() -> Unit>.dismissCallback: () -> Unit
    get() = value

private val State<Boolean>.isOverlayShown: Boolean
    get() = value

private fun MutableState<CatalogSubtitle?>.setCatalogSubtitle(
    subtitle: CatalogSubtitle?
) { value = subtitle }

/**
 * Reads a boxed State<Long>, as opposed to the MutableLongState holders the setters above write
 * to.
 */
private val State<Long>.longValue: Long
    get() = value

private fun MutableLongState.setSeekMs(value: Long) { this.longValue = value }
private fun MutableState<String>.setFullscreenLabel(value: String) { this.value = value }

/**
 * Only View.VISIBLE counts as showing, so INVISIBLE and GONE are both treated as hidden controls.
 */
fun isPlayerChromeVisible(controllerVisibility: Int): Boolean =
    controllerVisibility == View.VISIBLE

/**
 * The screen is kept awake exactly while playback is running, so a paused player lets it sleep.
 */
fun shouldKeepPlayerScreenAwake(
    isPlaying: Boolean
): Boolean = isPlaying
