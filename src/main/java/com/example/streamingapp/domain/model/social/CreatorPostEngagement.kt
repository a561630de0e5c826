/*
 * Like, dislike and comment counts with an optional own reaction, all defaulting to empty.
 */
package com.example.streamingapp.domain.model.social

data class CreatorPostEngagement(
    val likesCount: Int = 0,
    val dislikesCount: Int = 0,
    val commentsCount: Int = 0,
    val myReaction: String? = null
)
