/*
 * Builds the composable body for an index-based lazy list of activity feed entries. Each index
 * renders as a ProfileActivityRow, and the three callbacks pass through unchanged.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem

/**
 * The row's item is read as items[index], so every index passed in must lie within items.
 */
internal fun profileActivityItemContent(
    items: List<SocialReviewFeedItem>,
    onOpenReview: (SocialReviewFeedItem) -> Unit,
    onOpenPlaylist: (SocialReviewFeedItem) -> Unit,
    onStartPlayback: (SocialReviewFeedItem) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    ProfileActivityRow(
        item = items[index],
        onOpenReview = onOpenReview,
        onOpenPlaylist = onOpenPlaylist,
        onStartPlayback = onStartPlayback,
    )
}
