/*
 * Stateless helpers that turn ChatDetails and playback signals into presentation decisions: which
 * title to open, the to-watch list, the watched list grouped by day, and resume positions. They
 * also decide whether the user may control playback, seek, compose or resume. Each function maps
 * its inputs directly, except the day grouping, which reads the default time zone through
 * Calendar. The playback helpers combine server-reported public-watch state with local player
 * state and prefer the server value when it is present.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatMovie
import com.example.streamingapp.domain.model.chat.lastClosedPositionMs
import com.example.streamingapp.presentation.theme.toJalali
import java.util.Calendar

/**
 * Known mode strings map directly; any other string falls back on the host flag, so "other" with
 * isPublicWatchHost true yields MULTI_HOST.
 */
fun playbackControlMode(
    serverMode: String,
    isPublicWatchHost: Boolean,
): PlaybackControlMode = when (serverMode) {
    "multi_guest" -> PlaybackControlMode.MULTI_GUEST
    "multi_host" -> PlaybackControlMode.MULTI_HOST
    "pair" -> PlaybackControlMode.PAIR
    else -> if (isPublicWatchHost) {
        PlaybackControlMode.MULTI_HOST
    } else {
        PlaybackControlMode.MULTI_GUEST
    }
}

/**
 * Searches added and played movies together, keeping only items with a content uid and a playable
 * type, matched case-insensitively. Recency is the later of addedAt and watchedAt, with a null
 * watchedAt counting as 0. Returns null when nothing qualifies.
 */
fun chatPlaybackShortcutTarget(details: ChatDetails): ChatMovie? =
    (details.addedMovies + details.playedMovies)
        .filter { item ->
            item.contentPublicUid.isNotBlank() &&
                item.contentType.lowercase() in setOf("movie", "series", "episode")
        }
        .maxByOrNull { item -> maxOf(item.addedAt, item.watchedAt ?: 0L) }

/**
 * Sorting newest first before distinctBy means each duplicate identity keeps its most recently
 * added copy.
 */
fun deriveToWatchItems(details: ChatDetails): List<ChatToWatchItem> {
    // A closed playback state counts as none, so no item can be WATCHING.
    val currentState = details.playbackState?.takeUnless { it.isClosed }
    val watchedKeys = details.playedMovies.mapTo(mutableSetOf(), ChatMovie::identityKey)
    return details.addedMovies
        .sortedByDescending(ChatMovie::addedAt)
        .distinctBy(ChatMovie::identityKey)
        .map { item ->
            val isCurrent = currentState?.let { state ->
                (state.titlePublicUid.isNotBlank() && state.titlePublicUid == item.contentPublicUid) ||
                    (state.titlePublicUid.isBlank() && state.title == item.title)
            } == true
            ChatToWatchItem(
                movie = item,
                status = when {
                    // WATCHING takes precedence over WATCHED.
                    isCurrent -> ChatMediaStatus.WATCHING
                    // An item counts as watched if its key appears in playedMovies or if it
                    // carries its own watchedAt.
                    watchedKeys.contains(item.identityKey()) || item.watchedAt != null ->
                        ChatMediaStatus.WATCHED
                    else -> null
                },
            )
        }
}

fun chatResumePositionMs(details: ChatDetails, contentPublicUid: String): Long =
    details.lastClosedPositionMs(contentPublicUid)

/**
 * Movies without watchedAt are dropped, so the !! below cannot fail. Groups are ordered newest day
 * first, and each group is ordered newest first.
 */
fun groupWatchedByLocalDate(
    movies: List<ChatMovie>,
): List<ChatWatchedDateGroup> =
    movies
        .filter { it.watchedAt != null }
        .groupBy { it.watchedAt!!.dayStart() }
        .toSortedMap(compareByDescending { it })
        .map { (dayStart, items) ->
            ChatWatchedDateGroup(
                dayStartMs = dayStart,
                label = dayStart.toJalali().toDisplayString(),
                items = items.sortedByDescending(ChatMovie::watchedAt),
            )
        }

/**
 * Falls back to publicUid when contentPublicUid is blank and lowercases the type, so "Movie" and
 * "movie" with the same uid collapse into one key.
 */
private fun ChatMovie.identityKey(): Pair<String, String> =
    (contentPublicUid.ifBlank { publicUid }) to contentType.lowercase()

/**
 * Truncates epoch millis to local midnight in the default time zone, e.g. 14:30 becomes 00:00 of
 * the same day.
 */
private fun Long.dayStart(): Long =
    Calendar.getInstance().apply {
        timeInMillis = this@dayStart
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

/**
 * Example: position 10000, playing, observed at 1000, now 3500 gives 12500, which a duration of
 * 11000 clamps to 11000.
 */
fun projectAuthoritativePosition(
    positionMs: Long,
    isPlaying: Boolean,
    observedAtMs: Long,
    nowMs: Long,
    durationMs: Long,
): Long {
    val advancedPosition = if (isPlaying) {
        // Negative elapsed time, from clock skew, counts as 0 so the position never moves
        // backward.
        positionMs + (nowMs - observedAtMs).coerceAtLeast(0L)
    } else {
        positionMs
    }
    // A negative duration clamps the result to 0.
    return advancedPosition.coerceIn(0L, durationMs.coerceAtLeast(0L))
}

/**
 * Only an explicit false revokes hosting; a null value defers to canControlPlayback alone.
 */
fun isAuthoritativePlaybackHost(
    canControlPlayback: Boolean,
    publicWatchIsHost: Boolean?,
): Boolean = canControlPlayback && publicWatchIsHost != false

/**
 * When a public-watch state exists, only "playing" counts as playing; a null state falls back on
 * the chat flag.
 */
fun authoritativePlaybackIsPlaying(
    publicWatchState: String?,
    chatPlaybackIsPlaying: Boolean,
): Boolean = publicWatchState?.let { it == "playing" } ?: chatPlaybackIsPlaying

/**
 * Resumes from the further of the two positions, never below zero.
 */
fun personalResumePositionMs(
    localPositionMs: Long,
    authoritativePositionMs: Long,
): Long = maxOf(localPositionMs, authoritativePositionMs).coerceAtLeast(0L)



/**
 * A blank uid never matches, not even another blank uid.
 */
fun isMatchingPublicWatchSession(
    playbackSessionUid: String,
    controllerSessionUid: String,
): Boolean = playbackSessionUid.isNotBlank() && playbackSessionUid == controllerSessionUid

/**
 * Any change of session, retry counter or source yields a new key, e.g. "abc:2:" with the default
 * source.
 */
fun chatPlaybackInstanceKey(
    sessionPublicUid: String,
    retryKey: Long,
    sourceIdentity: String = "",
): String = "$sessionPublicUid:$retryKey:$sourceIdentity"

/**
 * "either" enables both text and voice.
 */
fun chatAllowsText(details: ChatDetails): Boolean =
    details.communicationMode in setOf("text", "either")

fun chatAllowsVoice(details: ChatDetails): Boolean =
    details.communicationMode in setOf("voice", "either")

/**
 * Composing needs the chat to be not blocked, not chat-banned and not closed.
 */
fun canComposeChat(details: ChatDetails): Boolean =
    !details.blocked && !details.chatBanned && !details.summary.isClosed

fun canResumePersonalPlayback(
    localPlayerIsPlaying: Boolean,
    authoritativePlaying: Boolean,
): Boolean = localPlayerIsPlaying || authoritativePlaying

fun canSeekSharedPlayback(canControl: Boolean, canSeek: Boolean): Boolean =
    canControl && canSeek

/**
 * Returns true only for a remote playing state; a guest who paused locally is not resumed.
 */
fun shouldApplyRemotePlayingState(
    isHost: Boolean,
    locallyPaused: Boolean,
    previousRemotePlaying: Boolean,
    remotePlaying: Boolean,
): Boolean = remotePlaying && (isHost || !locallyPaused )
