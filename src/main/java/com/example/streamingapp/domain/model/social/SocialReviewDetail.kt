/*
 * Holds one review's body, spoiler flag, optional publish time, like count and author.
 */
package com.example.streamingapp.domain.model.social

data class SocialReviewDetail(
    val reviewUid: String,
    val body: String,
    val hasSpoiler: Boolean = false,
    val publishedAt: String? = null,
    val likesCount: Int = 0,
    val author: SocialPersonCard,
)
