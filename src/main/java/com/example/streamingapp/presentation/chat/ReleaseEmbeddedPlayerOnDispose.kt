/*
 * Releases the embedded player when its Compose effect is disposed, passing the shared released
 * flag, media sessions and active-player reference to the same release helper the error listener
 * calls.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

import com.example.streamingapp.data.media.ChatPlaybackMediaSession

import kotlin.jvm.internal.Ref

private class ReleaseEmbeddedPlayerOnDispose(
    private val released: Ref.BooleanRef,
    private val mediaSession: ChatPlaybackMediaSession,
    private val recoverySessions: List<ChatPlaybackMediaSession>,
    private val activePlayer: Ref.ObjectRef<ExoPlayer?>,
) : DisposableEffectResult {
    override fun dispose() {
        releaseEmbeddedPlayer(released, mediaSession, recoverySessions, activePlayer)
    }
}
