/*
 * Shows a ChatMovie as a ChatPosterCard fixed at 132 dp wide, and a tap passes the movie's
 * contentPublicUid to onStartPlayback.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.chat.ChatMovie

@Composable
internal fun ChatWatchedMovieRow(
    movie: ChatMovie,
    onStartPlayback: (String) -> Unit,
) {
    // The unnamed null goes to ChatPosterCard's second parameter.
    ChatPosterCard(
        movie = movie,
        null,
        modifier = Modifier.width(132.dp),
        onClick = { onStartPlayback(movie.contentPublicUid) },
    )
}
