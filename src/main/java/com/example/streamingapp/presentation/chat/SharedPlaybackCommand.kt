/*
 * Carries a playback position in milliseconds and whether playback is running.
 */
package com.example.streamingapp.presentation.chat

data class SharedPlaybackCommand(
    val positionMs: Long,
    val isPlaying: Boolean,
)
