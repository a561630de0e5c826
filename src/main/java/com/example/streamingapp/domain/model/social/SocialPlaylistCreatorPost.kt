/*
 * Holds one creator post with its reaction counts, the viewer's reaction and its loaded comments.
 */
package com.example.streamingapp.domain.model.social

/**
 * Counts default to zero and comments default to an empty list when they are not given.
 */
data class SocialPlaylistCreatorPost(
    val creatorPostUid: String,
    val body: String,
    val createdAt: String? = null,
    val author: SocialPersonCard,
    val title: SocialPlaylistPostTitle? = null,
    val likesCount: Int = 0,
    val dislikesCount: Int = 0,
    val commentsCount: Int = 0,
    val myReaction: String? = null,
    val comments: List<SocialPlaylistComment> = emptyList(),
)
