/*
 * Shows the playlist entry at index as a full-width RecommendationCard, mapping its play, open and
 * reject actions to that entry's movie id.
 */
package com.example.streamingapp.presentation.recommendation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.example.streamingapp.presentation.components.RecommendationCard

@Composable
private fun LazyItemScope.PlaylistItem(
    s: PlaylistDetailState.Success,
    index: Int,
    onPlay: (String) -> Unit,
    onMovieClick: (String) -> Unit,
    rejectingItemId: MutableState<String?>
) {
    // index must be within playlist.items, or the lookup throws.
    val item = s.playlist.items[index]
    // Reject just writes the id into the shared rejectingItemId, for whoever holds that state to
    // act on.
    RecommendationCard(
        item = item,
        onClick = { onPlay(item.movie.id) },
        onMovieClick = { onMovieClick(item.movie.id) },
        onAddToWatchlist = {},
        onReject = { rejectingItemId.value = item.movie.id },
        onMarkWatched = {},
        modifier = Modifier.fillMaxWidth(),
    )
}
