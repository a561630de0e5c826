/*
 * Holds one page of review summaries together with its pagination.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialPagination
import com.example.streamingapp.domain.model.social.SocialReviewSummary

/**
 * With no reviews, the defaults give an empty list and default SocialPagination.
 */
data class SocialReviewsResponse(
    val data: List<SocialReviewSummary> = emptyList(),
    val pagination: SocialPagination = SocialPagination(),
)
