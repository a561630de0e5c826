/*
 * Helpers for the player screen. Thin getter and setter extensions read or replace the value of
 * Compose state holders, with the Long ones going through longValue on MutableLongState. Playback
 * milestones and watched-coverage snapshots become analytics UserEvents carrying optional
 * recommendation attribution. A Context can be walked up to its hosting Activity. Two predicates
 * decide whether the player controls count as visible and whether the screen should stay awake.
 */
package com.example.streamingapp.presentation.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Tracks
import androidx.media3.ui.PlayerView
import com.example.streamingapp.data.media.StreamDownloadMetadata
import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.model.CatalogSubtitle
import com.example.streamingapp.domain.model.LearningItem
import com.example.streamingapp.domain.model.LearningSubtitleLine
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.presentation.player.PlaybackMilestone
import com.example.streamingapp.presentation.player.PlaybackQualityMode
import com.example.streamingapp.presentation.player.WatchedCoverageSnapshot
import kotlin.ranges.coerceAtLeast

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
    eventType = when (this) {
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
    recommendationAttribution = attribution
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
    eventType = UserEventType.WATCH_DURATION_PERCENT,
    movieId = movieId,
    recommendationId = attribution?.recommendationId,
    metadata = metadata,
    recommendationAttribution = attribution
)

// Unwraps the ContextWrapper chain until an Activity is found.
private fun Context.findActivity(): Activity? {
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
