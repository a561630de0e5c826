/*
 * Shows a to-watch entry as a full-width ChatPosterCard for its movie, and tapping it passes the
 * movie's contentPublicUid to onStartPlayback.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun ChatToWatchItemRow(
    item: ChatToWatchItem,
    onStartPlayback: (String) -> Unit,
) {
    ChatPosterCard(
        movie = item.movie,
        status = null,
        modifier = Modifier.fillMaxWidth(),
        onClick = { onStartPlayback(item.movie.contentPublicUid) },
    )
}
