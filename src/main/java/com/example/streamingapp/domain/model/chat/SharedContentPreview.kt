package com.example.streamingapp.domain.model.chat

import com.example.streamingapp.domain.model.social.SocialPlaylistDetail

/**
 * Preview card for a shared content reference
 * (movie, series player, episode player, trailer, podcast episode, playlist).
 */
data class SharedContentPreview(
    val kind: String,
    val uid: String,
    val title: String,
    val subtitle: String? = null,
    val posterUrl: String? = null,
    val authorName: String = "",
    val available: Boolean = true,
    /** Playlist kind only: the resolved contents. */
    val playlist: SocialPlaylistDetail? = null,
    val durationSeconds: Double? = null
)
