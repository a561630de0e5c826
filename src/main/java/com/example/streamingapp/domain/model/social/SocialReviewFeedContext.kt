/*
 * Immutable value holding the context shown with a review feed entry; only type, label and title
 * must be given, and every other field defaults to null or an empty poster list.
 */
package com.example.streamingapp.domain.model.social

/**
 * Counts here are nullable, so a missing count stays distinct from zero.
 */
data class SocialReviewFeedContext(
    val type: String,
    val label: String,
    val titleUid: String? = null,
    val playlistUid: String? = null,
    val playlistTitle: String? = null,
    val creatorPostUid: String? = null,
    val commentUid: String? = null,
    val title: String,
    val posters: List<SocialPlaylistCardPoster> = emptyList(),
    val repliedToDisplayName: String? = null,
    val quotedBody: String? = null,
    val itemCount: Int? = null,
    val year: Int? = null,
    val description: String? = null,
    val likesCount: Int? = null,
    val commentsCount: Int? = null
)
