/*
 * On disposal, removes the ProgressListener from the player so progress callbacks stop once the
 * effect leaves.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class RemoveProgressListenerEffect(
    private val player: ExoPlayer,
    private val listener: ProgressListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
