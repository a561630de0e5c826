/*
 * Holds one page of review-feed items together with its pagination.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialPagination
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem

/**
 * With no items, the defaults give an empty list and default SocialPagination.
 */
data class SocialReviewFeedResponse(
    val data: List<SocialReviewFeedItem> = emptyList(),
    val pagination: SocialPagination = SocialPagination(),
)
