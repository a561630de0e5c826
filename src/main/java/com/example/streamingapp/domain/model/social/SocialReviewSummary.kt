/*
 * Compact review record whose spoiler flag defaults to false and likes to zero.
 */
package com.example.streamingapp.domain.model.social

data class SocialReviewSummary(
    val reviewUid: String,
    val titleUid: String,
    val title: String,
    val body: String,
    val hasSpoiler: Boolean = false,
    val likesCount: Int = 0
)
