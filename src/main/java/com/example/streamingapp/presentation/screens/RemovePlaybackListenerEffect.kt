/*
 * On disposal, detaches the given PlaybackListener from the player so its callbacks stop reaching
 * discarded state.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class RemovePlaybackListenerEffect(
    private val player: ExoPlayer,
    private val listener: PlaybackListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
