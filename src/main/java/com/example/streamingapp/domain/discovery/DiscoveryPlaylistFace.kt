/*
 * Holds one user's uid, display name and optional avatar.
 */
package com.example.streamingapp.domain.discovery

data class DiscoveryPlaylistFace(
    val userUid: String,
    val displayName: String,
    val avatarUrl: String? = null
)
