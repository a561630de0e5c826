/*
 * On disposal, saves the final position in whole seconds and then releases the player; the
 * position must be read before release.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ReleasePlayerEffect(
    private val player: ExoPlayer,
    private val viewModel: MainViewModel,
    private val movieId: String
) : DisposableEffectResult {
    override fun dispose() {
        val finalProgressSeconds = (player.currentPosition / 1_000L).toInt()
        // Integer division truncates, so 999 ms gives 0 and nothing is saved.
        if (finalProgressSeconds > 0) viewModel.saveProgress(movieId, finalProgressSeconds)
        player.release()
    }
}
