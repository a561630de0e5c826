/*
 * Releases the ExoPlayer held in Compose state when the DisposableEffect returning this object
 * leaves composition.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class VoiceMessagePlayerDisposable(
    private val playerState: MutableState<ExoPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        // When no player is held, nothing is released.
        playerState.value?.release()
    }
}
