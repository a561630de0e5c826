/*
 * Holds the review screen state, which by default is loading with no review, likers or error.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialReviewDetail

data class SocialReviewUiState(
    val loading: Boolean = true,
    val review: SocialReviewDetail? = null,
    val publicLikers: List<SocialPersonCard> = emptyList(),
    val error: String? = null,
)
