/*
 * Immutable playlist engagement totals plus the current user's rating, reaction and saved flag.
 */
package com.example.streamingapp.domain.model.social

/**
 * Every field has a default, so PlaylistEngagement() gives an all-zero, empty state.
 */
data class PlaylistEngagement(
    val averageRating: Double = 0.0,
    val ratingCount: Int = 0,
    val likesCount: Int = 0,
    val dislikesCount: Int = 0,
    val commentsCount: Int = 0,
    val myRating: Int? = null,
    val myReaction: String? = null,
    val isSaved: Boolean = false,
    val savesCount: Int = 0,
    val viewsCount: Int = 0,
    val playsCount: Int = 0,
    val ratingDistribution: Map<String, Int> = emptyMap()
)
