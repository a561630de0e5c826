/*
 * Holds one page of playlist comments with its pagination, defaulting to an empty comment list and
 * a default pagination.
 */
package com.example.streamingapp.domain.model.social

data class PlaylistCommentsPage(
    val comments: List<SocialPlaylistComment> = emptyList(),
    val pagination: SocialPagination = SocialPagination()
)
