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

// Keeps the tracks state in sync with the player while the effect is active.
private fun DisposableEffectScope.observePlayerTracks(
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
private fun maybeSwitchAutoStream(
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

fun playerScreenContentEnqueueSelectedStream(
    isReady: Boolean,
    qualities: List<MovieQuality>,
    movie: Movie?,
    player: ExoPlayer,
    context: Context,
    movieId: String,
    movieTitle: String,
    preferredQuality: String,
    currentStreamUrl: MutableState<String>,
    lastDownloadRequest: MutableState<String>,
) {
    // lastDownloadRequest holds the last URL enqueued without error, so each stream URL is
    // registered once; switching to a new URL enqueues again.
    if (!isReady ||
        currentStreamUrl.value.isBlank() ||
        currentStreamUrl.value == lastDownloadRequest.value
    ) return
    // The current URL may match either a quality's stream URL or its download URL; with no match,
    // selectedQuality is null and quality, container and size fall back to empty or 0.
    val selectedQuality = qualities.firstOrNull {
        it.streamUrl == currentStreamUrl.value || it.downloadUrl == currentStreamUrl.value
    }
    val currentIsHls = isHlsStream(
        streamUrl = currentStreamUrl.value,
        deliveryType = selectedQuality?.deliveryType,
        fallbackHlsUrl = movie?.hlsUrl
    )
    // Leaving early here does not touch lastDownloadRequest, so a later call tries the same URL
    // again.
    val downloadUrl = streamDownloadSource(
        streamUrl = currentStreamUrl.value,
        quality = selectedQuality,
        currentIsHls = currentIsHls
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
            movieId = movieId,
            movieTitle = movieTitle,
            preferredQuality = preferredQuality,
            title = title,
            quality = selectedQuality?.quality.orEmpty(),
            downloadUrl = downloadUrl,
            hlsDownload = currentIsHls,
            resumePositionMs = player.currentPosition,
            posterUrl = movie?.posterUrl.orEmpty(),
            seasonNumber = movie?.seasonNumber,
            episodeNumber = movie?.episodeNumber,
            expectedDurationSeconds = movie?.durationSeconds ?: 0,
            qualityContainer = selectedQuality?.container.orEmpty(),
            declaredSizeBytes = selectedQuality?.sizeBytes ?: 0L,
        )
        // Set only after enqueue returns, so a thrown failure leaves the URL open for another
        // attempt.
        lastDownloadRequest.value = currentStreamUrl.value
    } catch (error: Exception) {
        // Stream downloads isolate their own error boundary from playback.
        Log.w("MovieBoxPlayback", "Stream download registration failed: ${error.javaClass.simpleName}")
    }
}

fun playerScreenContentEnqueueCoverageSnapshot(
    userEventRepository: UserEventRepository?,
    player: ExoPlayer,
    coverageTracker: WatchedCoverageTracker,
    playbackAttemptTelemetry: PlaybackAttemptTelemetry,
    movieId: String,
    recommendationAttribution: RecommendationAttribution?,
    viewModel: MainViewModel,
    scope: CoroutineScope,
    coveredBuckets: MutableState<String>,
    isFinalExit: Boolean = false,
) {
    val repository = userEventRepository ?: return
    // ExoPlayer reports an unknown duration as a negative value, so nothing is sent until the
    // length is known.
    val duration = player.duration.takeIf { it > 0L } ?: return
    val snapshot = coverageTracker.snapshot()
    // Periodic sends are skipped when nothing is covered or the covered-bucket hex matches the
    // last send; a final exit always goes on.
    if (!isFinalExit && snapshot.coveredFraction <= 0.0) return
    if (!isFinalExit && snapshot.coveredBucketsHex == coveredBuckets.value) return
    val metadata = playbackAttemptTelemetry.metadata(
        snapshot = snapshot,
        durationMs = duration,
        isFinalExit = isFinalExit,
    ) ?: return
    // Recorded before the event is sent, so the same bucket set is not sent twice even if the
    // launched track call fails.
    coveredBuckets.value = snapshot.coveredBucketsHex
    val event = snapshot.toUserEvent(movieId, recommendationAttribution, metadata)
    if (isFinalExit) {
        // Exit events are handed to the view model rather than the screen scope.
        viewModel.trackPlaybackExit(repository, event)
    } else {
        scope.launch { repository.track(event) }
    }
}

fun playerScreenContentRequestBack(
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
        playing = false,
        elapsedRealtimeMs = exitNowMs,
        playbackSpeed = player.playbackParameters.speed,
    )
    player.pause()
    playerScreenContentEnqueueCoverageSnapshot(
        userEventRepository = userEventRepository,
        player = player,
        coverageTracker = coverageTracker,
        playbackAttemptTelemetry = playbackAttemptTelemetry,
        movieId = movieId,
        recommendationAttribution = recommendationAttribution,
        viewModel = viewModel,
        scope = scope,
        coveredBuckets = coveredBuckets,
        isFinalExit = true,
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
