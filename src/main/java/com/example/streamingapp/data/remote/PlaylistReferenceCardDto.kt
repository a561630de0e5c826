/*
 * Holds social display data for a playlist card: owner details, rotating texts, card posters and
 * like and comment counts.
 */
package com.example.streamingapp.data.remote

import com.example.streamingapp.domain.model.social.SocialPlaylistCardPoster

/**
 * Every field is nullable and defaults to null, so any of them may be missing.
 */
data class PlaylistReferenceCardDto(
    val ownerUserUid: String? = null,
    val ownerDisplayName: String? = null,
    val ownerUsername: String? = null,
    val ownerAvatarUrl: String? = null,
    val rotatingTexts: List<String>? = null,
    val cardPosters: List<SocialPlaylistCardPoster>? = null,
    val likesCount: Int? = null,
    val commentsCount: Int? = null,
)
