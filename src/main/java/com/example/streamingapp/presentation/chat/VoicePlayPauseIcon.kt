/*
 * Shows the voice-message play or pause icon, read from the shared playing state that
 * VoiceMessagePlayerListener clears on error.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class VoicePlayPauseIcon(private val playing: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val playing = playing
        // The glyph and the accessibility label both follow the same flag, so pause and its label
        // appear only while playing is true.
        Icon(
            imageVector = if (playing.value) Icons.Default.Pause else Icons.Default.PlayArrow,
            contentDescription = if (playing.value) {
                "مکث پیام صوتی"
            } else {
                "پخش پیام صوتی"
            },
        )
    }
}
