/*
 * Renders the ChatMovie at a given index as a full-width poster card with status WATCHED, inside
 * 16dp horizontal padding, and starts playback of that movie on click.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.chat.ChatMovie

internal class DirectChatProfileMovieItem16(
    private val items: List<Any?>,
    private val onStartPlayback: (ChatMovie) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An element that is not a ChatMovie, or is null, makes this cast throw
        // ClassCastException.
        val movie = items[index] as ChatMovie
        Box(Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
            // Keying remember on both the callback and the movie keeps one click lambda across
            // recompositions and builds a new one when either changes, so a reused slot never
            // plays the previous movie.
            val onClick = remember(onStartPlayback, movie) { { onStartPlayback(movie) } }
            ChatPosterCard(movie = movie, status = ChatMediaStatus.WATCHED, modifier = Modifier.fillMaxWidth(), onClick = onClick)
        }
    }
}
