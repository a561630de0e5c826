/*
 * Renders the ChatToWatchItem at a given index as a full-width poster card that shows the item's
 * own status, inside 16dp horizontal padding, and starts playback of its movie on click.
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

internal class DirectChatProfileToWatchItem20(
    private val items: List<Any?>,
    private val onStartPlayback: (ChatMovie) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every element must be a ChatToWatchItem; anything else, null included, throws
        // ClassCastException.
        val item = items[index] as ChatToWatchItem
        Box(Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
            // Keyed on the whole item rather than item.movie, so a new lambda is built whenever
            // item or onStartPlayback differs from the previous value, yet only the movie reaches
            // onStartPlayback.
            val onClick = remember(onStartPlayback, item) { { onStartPlayback(item.movie) } }
            ChatPosterCard(movie = item.movie, status = item.status, modifier = Modifier.fillMaxWidth(), onClick = onClick)
        }
    }
}
