/*
 * On disposal, detaches the given StreamListener from the player so it no longer receives player
 * callbacks.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class RemoveStreamListenerEffect(
    private val player: ExoPlayer,
    private val listener: StreamListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
