/*
 * Immutable value carrying a discovery playlist's display, ownership and engagement data. Every
 * field except id and title has a default, so callers fill in only what they know.
 */
package com.example.streamingapp.domain.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistEditorialMetadata

/**
 * itemCount is stored separately and never derived from items, so the two may differ.
 */
data class DiscoveryPlaylist(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    val ownerDisplayName: String? = null,
    val ownerAvatarUrl: String? = null,
    val isPublic: Boolean = true,
    val isAggregate: Boolean = false,
    val itemCount: Int = 0,
    val tasteTags: List<String> = emptyList(),
    val items: List<DiscoveryItem> = emptyList(),
    val bannerUrl: String? = null,
    val rotatingTexts: List<String> = emptyList(),
    val engagementFaces: List<DiscoveryPlaylistFace> = emptyList(),
    val ownerUserUid: String? = null,
    val canOpenOwnerProfile: Boolean = false,
    val editorialMetadata: SocialPlaylistEditorialMetadata? = null
)
