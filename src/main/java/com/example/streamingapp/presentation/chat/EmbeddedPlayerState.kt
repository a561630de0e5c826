/*
 * Models the embedded player as loading, ready with an ExoPlayer, or failed with a message.
 */
package com.example.streamingapp.presentation.chat

import androidx.media3.exoplayer.ExoPlayer

sealed interface EmbeddedPlayerState {
    data object Loading : EmbeddedPlayerState
    data class Ready(val player: ExoPlayer) : EmbeddedPlayerState
    data class Failed(val message: String) : EmbeddedPlayerState
}
