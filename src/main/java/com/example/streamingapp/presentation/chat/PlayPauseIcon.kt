/*
 * Draws the shared play/pause control icon at 36 dp in the theme's primary color, choosing its
 * glyph and accessibility label from the authoritative playing flag, the local decoder-ended state
 * and the control mode.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.presentation.theme.MovieBoxColors

private class PlayPauseIcon(
    private val authoritativePlaying: Boolean,
    private val controlMode: PlaybackControlMode,
    private val colors: MovieBoxColors,
    private val decoderEnded: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val authoritativePlaying = authoritativePlaying
        val controlMode = controlMode
        val colors = colors
        Icon(
            imageVector = if (authoritativePlaying && !decoderEnded.value) {
                Icons.Default.PauseCircle
            } else {
                Icons.Default.PlayCircle
            },
            // Action label followed by who the command applies to
            contentDescription = if (authoritativePlaying && !decoderEnded.value) {
                "مکث "
            } else {
                "پخش "
            } + if (controlMode == PlaybackControlMode.PAIR) {
                "برای هر دو"
            } else {
                "برای همه"
            },
            modifier = Modifier.size(36.dp),
            tint = colors.primary,
        )
    }
}
