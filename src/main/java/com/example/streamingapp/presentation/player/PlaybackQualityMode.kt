/*
 * Models playback quality as automatic selection or one pinned stream URL.
 */
package com.example.streamingapp.presentation.player

internal sealed interface PlaybackQualityMode {
    data object Auto : PlaybackQualityMode
    data class Fixed(val streamUrl: String) : PlaybackQualityMode
}
