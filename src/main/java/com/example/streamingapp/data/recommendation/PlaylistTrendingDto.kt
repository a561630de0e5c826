/*
 * Models one trending playlist card from a recommendation payload. Every field is nullable and
 * defaults to null, so a key missing from the payload leaves null instead of failing.
 */
package com.example.streamingapp.data.recommendation

/**
 * Posters and engagement avatars use their own DTO types. Reason codes and previews stay as plain
 * strings.
 */
data class PlaylistTrendingDto(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val bannerUrl: String? = null,
    val ownerName: String? = null,
    val ownerUserUid: String? = null,
    val ownerAvatarUrl: String? = null,
    val canOpenOwnerProfile: Boolean? = null,
    val itemCount: Int? = null,
    val badge: String? = null,
    val explanation: String? = null,
    val reasonCodes: List<String>? = null,
    val cardPosters: List<PlaylistCardPosterDto>? = null,
    val creatorPostPreviews: List<String>? = null,
    val commentPreviews: List<String>? = null,
    val engagementAvatars: List<PlaylistEngagementAvatarDto>? = null
)
