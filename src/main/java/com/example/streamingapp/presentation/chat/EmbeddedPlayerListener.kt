/*
 * Bridges ExoPlayer events into the embedded chat player's Compose state. Loading starts reach the
 * media sessions, and playback states set the buffering and ended flags. Errors mark the player
 * failed and release it through the same helper the dispose path uses, sharing its released flag
 * and active-player reference.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.example.streamingapp.data.media.ChatPlaybackMediaSession

import kotlin.jvm.internal.Ref

private class EmbeddedPlayerListener(
    private val mediaSession: ChatPlaybackMediaSession,
    private val recoverySessions: List<ChatPlaybackMediaSession>,
    private val buffering: MutableState<Boolean>,
    private val decoderEnded: MutableState<Boolean>,
    private val playerState: MutableState<EmbeddedPlayerState>,
    private val released: Ref.BooleanRef,
    private val activePlayer: Ref.ObjectRef<ExoPlayer?>,
) : Player.Listener {
    /**
     * Only loading starts act, reaching the main session and every recovery session; loading
     * stopping is ignored.
     */
    override fun onIsLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            mediaSession.foregroundLoading()
            recoverySessions.forEach { it.foregroundLoading() }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Idle is shown as buffering as well
        buffering.value = playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_IDLE
        decoderEnded.value = playbackState == Player.STATE_ENDED
    }

    override fun onPlayerError(error: PlaybackException) {
        // Every error, whatever its kind, records the failure state first and then releases the
        // player.
        playerState.value = EmbeddedPlayerState.Failed("پخش ویدئو در دسترس نیست")
        releaseEmbeddedPlayer(
            released = released,
            mediaSession = mediaSession,
            recoverySessions = recoverySessions,
            activePlayer = activePlayer,
        )
    }
}
