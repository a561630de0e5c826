/*
 * Playlist values held as one immutable value; only name has no default, and visibility is a free
 * string defaulting to PRIVATE.
 */
package com.example.streamingapp.domain.model

data class UserPlaylistDraft(
    val name: String,
    val visibility: String = "PRIVATE",
    val creatorReview: String? = null,
    val description: String = "",
    val commentsEnabled: Boolean = true,
    val items: List<PlaylistDraftItem> = emptyList()
)
