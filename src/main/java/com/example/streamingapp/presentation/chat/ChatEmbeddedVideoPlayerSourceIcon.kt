/*
 * Shows a play or pause circle for the viewer's own playback, chosen from a playing flag whose
 * state the caller owns.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PauseCircleOutline
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.presentation.theme.MovieBoxColors

private class ChatEmbeddedVideoPlayerSourceIcon(
    private val colors: MovieBoxColors,
    private val playing: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        // Reading playing.value here recomposes the icon whenever the flag flips. True shows pause
        // with its matching description and false shows play, both at 32 dp in the social accent
        // tint.
        Icon(
            imageVector = if (playing.value) Icons.Outlined.PauseCircleOutline else Icons.Outlined.PlayCircleOutline,
            contentDescription = if (playing.value) "مکث فقط برای من" else "ادامه فقط برای من",
            modifier = Modifier.size(32.dp),
            tint = colors.socialAccent,
        )
    }
}
