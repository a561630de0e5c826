/*
 * Shows the playlist entry at index as a full-width RecommendationCard, mapping its play, open and
 * reject actions to that entry's movie id.
 */
package com.example.streamingapp.presentation.recommendation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.streamingapp.presentation.components.RecommendationCard

@Composable
internal fun LazyItemScope.PlaylistItem(
    s: PlaylistDetailState.Success,
    index: Int,
    onPlay: (String) -> Unit,
    onMovieClick: (String) -> Unit,
    onRejectItem: (String) -> Unit
) {
    // index must be within playlist.items, or the lookup throws.
    val item = s.playlist.items[index]
    // Reject just hands the id to onRejectItem, for whoever holds the reject sheet to act on.
    RecommendationCard(
        item = item,
        onPlay = { onPlay(item.movie.id) },
        onDetails = { onMovieClick(item.movie.id) },
        onLike = {},
        onReject = { onRejectItem(item.movie.id) },
        onMoreLikeThis = {},
        modifier = Modifier.fillMaxWidth(),
    )
}
