/*
 * Renders the lazy-list row at a given index as a ReviewFeedCard, casting the item to
 * SocialReviewFeedItem and passing the playlist, title and profile callbacks through unchanged.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem

private class PublicListsReviewItem4(
    private val items: List<Any?>,
    private val onOpenPlaylist: (Any?) -> Unit,
    private val onOpenTitle: (Any?) -> Unit,
    private val onOpenProfile: (Any?) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if the item has another type.
        val item = items[index] as SocialReviewFeedItem
        ReviewFeedCard(
            item = item,
            onOpenPlaylist = onOpenPlaylist,
            onOpenTitle = onOpenTitle,
            onOpenProfile = onOpenProfile,
        )
    }
}
