/*
 * Runs an embedded ExoPlayer for chat video playback that can follow a shared playback session.
 * startEmbeddedPlayerEffect builds and prepares the player inside a Compose DisposableEffect,
 * reports Ready or Failed through playerState, and registers a dispose callback that frees it
 * through releaseEmbeddedPlayer. sharedPosition chooses which clock to read, and seekShared
 * applies a seek to the local player and passes it to the shared callback. Small extension
 * functions wrap reads and writes of Compose state holders, so the state these functions share
 * lives in those holders.
 */
package com.example.streamingapp.presentation.chat

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import com.example.streamingapp.data.media.ChatPlaybackMediaSession
import com.example.streamingapp.data.media.MovieBoxPlayerFactory
import com.example.streamingapp.domain.model.chat.ChatPlaybackState
import kotlin.jvm.internal.Ref

// While shared playback is active the position is projected from the last authoritative anchor;
// otherwise it comes from the local player, or the stored shared position when there is no player.
private fun sharedPosition(
    anchorPositionMs: Long,
    anchorIsPlaying: Boolean,
    anchorReceivedAtMs: Long,
    playbackState: ChatPlaybackState,
    exoPlayer: ExoPlayer?,
    isShared: MutableState<Boolean>,
    sharedPositionMs: MutableLongState,
): Long {
    // Shared mode wins even when a local player exists, so a viewer follows the projected anchor
    // rather than the player's own position.
    return if (isShared.readSharedFlag()) {
        projectAuthoritativePosition(
            anchorPositionMs,
            anchorIsPlaying,
            anchorReceivedAtMs,
            System.currentTimeMillis(),
            playbackState.durationMs,
        )
    } else if (exoPlayer != null) {
        exoPlayer.currentPosition
    } else {
        sharedPositionMs.readSharedPosition()
    }
}

private fun seekShared(
    playbackState: ChatPlaybackState,
    isPlaying: Boolean,
    exoPlayer: ExoPlayer?,
    seekCallback: State<(Long, Boolean) -> Unit>,
    seekCount: MutableIntState,
    positionMs: Long,
) {
    // sharedSeekCommand yields the position and play flag actually applied, and that one command
    // feeds both the local player and the callback so they agree.
    val command = sharedSeekCommand(positionMs, playbackState.durationMs, isPlaying)
    exoPlayer?.seekTo(command.positionMs)
    // The callback is read from State at call time, so the lambda from the latest recomposition is
    // the one invoked.
    seekCallback.readSeekCallback().invoke(command.positionMs, command.isPlaying)
    // The counter changes on every seek, so observers see a new value even when two seeks go to
    // the same position.
    seekCount.writeSeekCount(seekCount.readSeekCount() + 1)
}

private fun startEmbeddedPlayerEffect(
    directUrl: String,
    playerState: MutableState<EmbeddedPlayerState>,
    context: Context,
    playbackMediaSession: ChatPlaybackMediaSession,
    mediaUrl: String,
    playbackState: ChatPlaybackState,
    replacedPlaybackSessions: List<ChatPlaybackMediaSession>,
    isPlaying: MutableState<Boolean>,
    isSeeking: MutableState<Boolean>,
    isShared: MutableState<Boolean>,
    sharedPositionMs: MutableLongState,
    observerScope: DisposableEffectScope,
): DisposableEffectResult {
    // The Refs let the listener, the failure path and the dispose callback share one player
    // reference and one released flag.
    val exoPlayerRef = Ref.ObjectRef<ExoPlayer?>()
    val isReleased = Ref.BooleanRef()

    // A rejected URL creates no player, but the dispose callback below is still registered, and
    // with a null player it only closes the sessions.
    if (!isSupportedDirectMediaUrl(directUrl)) {
        playerState.writePlayerState(EmbeddedPlayerState.Failed("آدرس مستقیم ویدئو معتبر نیست"))
    } else {
        runCatching {
            MovieBoxPlayerFactory.createForChat(context).also { player ->
                exoPlayerRef.element = player
                player.addListener(
                    ChatEmbeddedPlayerListener(
                        playbackMediaSession = playbackMediaSession,
                        replacedPlaybackSessions = replacedPlaybackSessions,
                        isPlaying = isPlaying,
                        isSeeking = isSeeking,
                        playerState = playerState,
                        isReleased = isReleased,
                        exoPlayerRef = exoPlayerRef,
                    ),
                )
                player.setMediaSource(playbackMediaSession.mediaSource(mediaUrl))
                // Starts from the shared position in shared mode, otherwise from the saved state;
                // a negative value is clamped, so -500 becomes 0.
                player.seekTo(
                    if (isShared.readSharedFlag()) {
                        sharedPositionMs.readSharedPosition()
                    } else {
                        playbackState.positionMs
                    }.coerceAtLeast(0L),
                )
                // The player is prepared paused and does not start playing on its own here.
                player.playWhenReady = false
                player.prepare()
            }
        }.onSuccess { player ->
            playerState.writePlayerState(EmbeddedPlayerState.Ready(player))
        }.onFailure {
            // Frees whatever was created; because the flag is now set, the later dispose call does
            // nothing.
            releaseEmbeddedPlayer(isReleased, playbackMediaSession, replacedPlaybackSessions, exoPlayerRef)
            playerState.writePlayerState(EmbeddedPlayerState.Failed("راه\u200cاندازی پخش ممکن نشد"))
        }
    }

    // Release on dispose goes through the same guarded function, so a player already freed after a
    // failure is not released twice.
    return observerScope.onDispose {
        releaseEmbeddedPlayer(isReleased, playbackMediaSession, replacedPlaybackSessions, exoPlayerRef)
    }
}

private fun MutableState<Boolean>.readReadyFlag(): Boolean = value

private fun MutableState<Boolean>.writeReadyFlag(value: Boolean) {
    this.value = value
}

private fun MutableLongState.readPositionMs(): Long = longValue

private fun MutableState<String>.readStatusText(): String = value

private fun MutableState<Boolean>.readSeekingFlag(): Boolean = value

private fun MutableState<Boolean>.writeSeekingFlag(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.readPlayingFlag(): Boolean = value

private fun MutableState<Boolean>.writePlayingFlag(value: Boolean) {
    this.value = value
}

private fun MutableState<List<Long>>.readMarkers(): List<Long> = value

private fun MutableState<Long?>.readPendingSeek(): Long? = value

private fun MutableLongState.readSavedPosition(): Long = longValue

private fun MutableState<Boolean>.readMutedFlag(): Boolean = value

private fun MutableState<Boolean>.writeMutedFlag(value: Boolean) {
    this.value = value
}

private fun MutableState<EmbeddedPlayerState>.readPlayerState(): EmbeddedPlayerState = value

private fun MutableLongState.readSharedPosition(): Long = longValue

private fun MutableState<Boolean>.readReleasedFlag(): Boolean = value

private fun MutableState<Boolean>.writeReleasedFlag(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.readErrorFlag(): Boolean = value

private fun MutableState<Boolean>.writeErrorFlag(value: Boolean) {
    this.value = value
}

// Closes the media sessions and releases the player only on the first call.
internal fun releaseEmbeddedPlayer(
    isReleased: Ref.BooleanRef,
    playbackMediaSession: ChatPlaybackMediaSession,
    replacedPlaybackSessions: List<ChatPlaybackMediaSession>,
    exoPlayerRef: Ref.ObjectRef<ExoPlayer?>,
) {
    if (!isReleased.element) {
        // The flag is set before any close, so a second call, such as onFailure followed by
        // onDispose, skips the whole block.
        isReleased.element = true
        playbackMediaSession.close()
        replacedPlaybackSessions.forEach { replaced -> replaced.close() }
        // The reference is null when the factory failed or was never called, and then only the
        // sessions are closed.
        exoPlayerRef.element?.release()
    }
}

private fun MutableState<Boolean>.readSharedFlag(): Boolean = value

private fun MutableState<Boolean>.writeSharedFlag(value: Boolean) {
    this.value = value
}

private fun MutableIntState.readSeekCount(): Int = intValue
