/*
 * Pairs a review's body and author with its feed context; createdAt may be null.
 */
package com.example.streamingapp.domain.model.social

data class SocialReviewFeedItem(
    val reviewUid: String,
    val kind: String,
    val body: String,
    val author: SocialPersonCard,
    val context: SocialReviewFeedContext,
    val createdAt: String? = null
)
