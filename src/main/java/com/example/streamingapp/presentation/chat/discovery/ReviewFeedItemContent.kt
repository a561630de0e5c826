/*
 * Draws one review feed entry in a lazy list: the list passes an index, and that item goes to
 * ReviewFeedCard with the playlist, title and profile callbacks.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.SocialReviewFeedItem

internal class ReviewFeedItemContent(
    private val items: List<SocialReviewFeedItem>,
    private val onOpenPlaylist: (String) -> Unit,
    private val onOpenTitle: (String) -> Unit,
    private val onOpenProfile: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // The index must be below items.size.
        ReviewFeedCard(this@ReviewFeedItemContent.items[i], onOpenPlaylist, onOpenTitle, onOpenProfile)
    }
}
