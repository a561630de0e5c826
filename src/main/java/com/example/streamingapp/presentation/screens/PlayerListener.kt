/*
 * Connects ExoPlayer callbacks to the screen's Compose state, watch-coverage tracking, milestone
 * telemetry, background downloads and the pause loader. Every callback reads the selected stream
 * URL from shared MutableState at call time, so one listener keeps up with quality switches
 * without being rebuilt. Play and pause transitions feed the coverage tracker and telemetry, and
 * each pause posts a coverage snapshot. Reaching STATE_ENDED records a final observation and
 * forces one more snapshot. State changes may enqueue a download of the selected stream, with
 * lastEnqueuedStreamState used to avoid repeats. Logs are single-line JSON objects under one tag.
 */
package com.example.streamingapp.presentation.screens

import android.content.Context
import android.os.SystemClock
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.example.streamingapp.data.media.StreamPauseLoaderController
import com.example.streamingapp.data.media.isHlsStream
import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieQuality
import com.example.streamingapp.domain.repository.UserEventRepository
import com.example.streamingapp.presentation.player.PlaybackAttemptTelemetry
import com.example.streamingapp.presentation.player.PlaybackMilestone
import com.example.streamingapp.presentation.player.PlaybackSelectionStore
import com.example.streamingapp.presentation.player.PlaybackTelemetrySession
import com.example.streamingapp.presentation.player.WatchedCoverageTracker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Most Compose states here are shared with the owning composable and read lazily.
 * currentOnRealPlaybackStartState is a State holding a lambda, so the newest callback is the one
 * invoked.
 */
internal class PlayerListener(
    private val movieId: String,
    private val qualities: List<MovieQuality>,
    private val movie: Movie?,
    private val cacheWhilePlaying: Boolean,
    private val selectedStreamState: MutableState<String>,
    private val selectionStore: PlaybackSelectionStore,
    private val playbackAttempt: PlaybackAttemptTelemetry,
    private val watchedCoverage: WatchedCoverageTracker,
    private val player: ExoPlayer,
    private val telemetry: PlaybackTelemetrySession,
    private val isVideoPlayingState: MutableState<Boolean>,
    private val eventRepository: UserEventRepository?,
    private val recommendationAttribution: RecommendationAttribution?,
    private val viewModel: MainViewModel,
    private val eventScope: CoroutineScope,
    private val lastCoverageSnapshotHexState: MutableState<String>,
    private val currentOnRealPlaybackStartState: State<(() -> Unit)?>,
    private val lastEnqueuedStreamState: MutableState<String>,
    private val context: Context,
    private val downloadIdentityKey: String,
    private val downloadTitleId: String,
    private val pauseLoader: StreamPauseLoaderController
) : Player.Listener {
    /**
     * Only logs the failure; it does not retry or change any state. The quality lookup matches
     * either streamUrl or downloadUrl because the selected value can be either. If nothing
     * matches, deliveryType is null and isHlsStream must decide from the URL and the movie's
     * hlsUrl.
     */
    override fun onPlayerError(error: PlaybackException) {
        val streamUrl = selectedStreamState.value
        val selectedQuality = qualities.firstOrNull { it.streamUrl == streamUrl || it.downloadUrl == streamUrl }
        val isHlsPlayback = isHlsStream(
            selectedStream = streamUrl,
            deliveryType = selectedQuality?.deliveryType,
            fallbackHlsUrl = movie?.hlsUrl
        )
        Log.e(
            "MovieBoxPlayback",
            JSONObject()
                .put("event", "playback_failed")
                .put("contentId", movieId)
                .put("errorCode", error.errorCode)
                .put("errorCodeName", error.errorCodeName)
                .put("causeType", error.cause?.javaClass?.simpleName ?: "unknown")
                .put("delivery", if (isHlsPlayback) "hls" else "progressive")
                .put("cacheEnabled", cacheWhilePlaying)
                .toString()
        )
    }

    /**
     * The UI flag is set before anything else, so the composable sees the new state even if a
     * later step throws.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isVideoPlayingState.value = isPlaying
        if (isPlaying) {
            val currentStreamUrl = selectedStreamState.value
            // A quality is recorded only when the selected URL matches a known one; an unmatched
            // URL records nothing.
            qualities.firstOrNull { it.streamUrl == currentStreamUrl || it.downloadUrl == currentStreamUrl }
                ?.let(selectionStore::record)
        }
        if (isPlaying) playbackAttempt.onPlaybackStarted()
        // Uses the monotonic elapsedRealtime clock, so wall-clock changes do not distort watched
        // time. Playback speed is passed alongside position, duration and time.
        val coverageNow = SystemClock.elapsedRealtime()
        watchedCoverage.observe(
            positionMs = player.currentPosition,
            durationMs = player.duration,
            isPlaying = isPlaying,
            nowMs = coverageNow,
            playbackSpeed = player.playbackParameters.speed
        )
        // The snapshot is only sent on the playing-to-paused edge and is not forced, unlike the
        // STATE_ENDED path below.
        if (!isPlaying) {
            enqueueCoverageSnapshot(
                eventRepository = eventRepository,
                player = player,
                watchedCoverage = watchedCoverage,
                playbackAttempt = playbackAttempt,
                movieId = movieId,
                attribution = recommendationAttribution,
                viewModel = viewModel,
                scope = eventScope,
                lastSnapshotHexState = lastCoverageSnapshotHexState
            )
        }
        // Telemetry returns the milestones this transition newly reached, and each one is reported
        // in its own coroutine. PLAY also runs the current real-playback-start callback if one is
        // set. player.duration is read when the coroutine runs, not when the milestone fired.
        val started = telemetry.onIsPlayingChanged(isPlaying)
        started.forEach { milestone ->
            if (milestone == PlaybackMilestone.PLAY) currentOnRealPlaybackStartState.value?.invoke()
            eventScope.launch {
                eventRepository?.track(
                    milestone.toUserEvent(movieId, recommendationAttribution, player.currentPosition, player.duration)
                )
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        Log.i(
            "MovieBoxPlayback",
            JSONObject()
                .put("event", "playback_state_changed")
                .put("contentId", movieId)
                .put("state", playbackState)
                .put("playWhenReady", player.playWhenReady)
                .toString()
        )
        // The already-enqueued URL is passed in so the same stream is not enqueued twice. Both
        // states go to the enqueue helper so it sees the selected URL and has the last-enqueued
        // state.
        val selectedStreamUrl = selectedStreamState.value
        val alreadyEnqueued = lastEnqueuedStreamState.value
        if (shouldStartStreamDownload(cacheWhilePlaying, playbackState, selectedStreamUrl, alreadyEnqueued)) {
            enqueueSelectedStream(
                cacheWhilePlaying,
                qualities,
                movie,
                player,
                context,
                downloadIdentityKey,
                downloadTitleId,
                movieId,
                selectedStreamState,
                lastEnqueuedStreamState
            )
        }
        // A final observation with isPlaying false is taken at the end position. force = true then
        // makes the snapshot go out even if a pause snapshot was just posted.
        if (playbackState == Player.STATE_ENDED) {
            watchedCoverage.observe(
                positionMs = player.currentPosition,
                durationMs = player.duration,
                isPlaying = false,
                nowMs = SystemClock.elapsedRealtime(),
                playbackSpeed = player.playbackParameters.speed
            )
            enqueueCoverageSnapshot(
                eventRepository = eventRepository,
                player = player,
                watchedCoverage = watchedCoverage,
                playbackAttempt = playbackAttempt,
                movieId = movieId,
                attribution = recommendationAttribution,
                viewModel = viewModel,
                scope = eventScope,
                lastSnapshotHexState = lastCoverageSnapshotHexState,
                force = true
            )
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // The pause loader is told first, before logging. reason is one of Player's
        // PLAY_WHEN_READY_CHANGE_REASON values.
        pauseLoader.onPlayWhenReadyChanged(playWhenReady, reason)
        Log.i(
            "MovieBoxPlayback",
            JSONObject()
                .put("event", "play_when_ready_changed")
                .put("contentId", movieId)
                .put("playWhenReady", playWhenReady)
                .put("reason", reason)
                .toString()
        )
    }
}
