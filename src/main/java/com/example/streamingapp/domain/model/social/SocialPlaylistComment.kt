/*
 * Holds one comment with its author, its rating summary and the viewer's own rating.
 */
package com.example.streamingapp.domain.model.social

/**
 * Replies use this same type, so comments form a tree of any depth.
 */
data class SocialPlaylistComment(
    val commentUid: String,
    val parentCommentUid: String? = null,
    val body: String,
    val author: SocialPersonCard,
    val replies: List<SocialPlaylistComment> = emptyList(),
    val createdAt: String? = null,
    val creatorPostUid: String? = null,
    val replyToDisplayName: String? = null,
    val averageRating: Double = 0.0,
    val ratingCount: Int = 0,
    val myRating: Int? = null,
)
