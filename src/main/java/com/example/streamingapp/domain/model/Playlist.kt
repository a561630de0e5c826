/*
 * Holds a playlist's metadata; only id, name and createdAt are required, and the defaults give a
 * private, empty, comment-enabled list with no banner, previews or reference card.
 */
package com.example.streamingapp.domain.model

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

data class Playlist(
    val id: String,
    val name: String,
    val createdAt: String,
    val visibility: String = "PRIVATE",
    val bannerUrl: String? = null,
    val itemCount: Int = 0,
    val containsTitle: Boolean = false,
    val posterPreviews: List<PlaylistPosterPreview> = emptyList(),
    val description: String = "",
    val commentsEnabled: Boolean = true,
    val referenceCard: SocialPlaylistSummary? = null
)
