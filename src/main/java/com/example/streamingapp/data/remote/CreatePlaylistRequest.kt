/*
 * Playlist creation payload; only name is required, defaulting to private visibility, empty
 * description and comments on, with optional items.
 */
package com.example.streamingapp.data.remote

data class CreatePlaylistRequest(
    val name: String,
    val visibility: String = "PRIVATE",
    val creatorReview: String? = null,
    val description: String = "",
    val commentsEnabled: Boolean = true,
    val firstTitleUid: String? = null,
    val items: List<CreatePlaylistItemRequest>? = null
)
