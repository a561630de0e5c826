/*
 * Renders a ChatMovie as a poster card fixed at 132 dp wide, and tapping it hands contentPublicUid
 * to onStartPlayback to start playback.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.chat.ChatMovie

@Composable
private fun ChatMovieItem(
    movie: ChatMovie,
    onStartPlayback: (String) -> Unit,
) {
    // The positional null fills ChatPosterCard's second parameter after movie.
    ChatPosterCard(
        movie = movie,
        null,
        modifier = Modifier.width(132.dp),
        onClick = { onStartPlayback(movie.contentPublicUid) },
    )
}
