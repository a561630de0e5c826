/*
 * On disposal, removes this PlayerListener from the player, ending its state updates, telemetry
 * and snapshots.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class RemovePlayerListenerEffect(
    private val player: ExoPlayer,
    private val listener: PlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
