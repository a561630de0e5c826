/*
 * Holds one playlist's summary as an immutable value: identity and title, owner details,
 * engagement counters, the current viewer's own rating, reaction and saved flag, and preview
 * lists.
 */
package com.example.streamingapp.domain.model.social

/**
 * Only playlistUid and title are required; otherwise counts default to zero, lists to empty,
 * visibility to "PUBLIC" and optional fields to null. All properties are val, so a changed summary
 * is made with the data class copy, and equality compares every field.
 */
data class SocialPlaylistSummary(
    val playlistUid: String,
    val title: String,
    val bannerUrl: String? = null,
    val visibility: String = "PUBLIC",
    val ownerUserUid: String? = null,
    val ownerDisplayName: String? = null,
    val ownerAvatarUrl: String? = null,
    val itemCount: Int = 0,
    val posterPreviews: List<SocialPlaylistPoster> = emptyList(),
    val ownerProfileIsPublic: Boolean = false,
    val averageRating: Double = 0.0,
    val ratingCount: Int = 0,
    val likesCount: Int = 0,
    val dislikesCount: Int = 0,
    val commentsCount: Int = 0,
    val myRating: Int? = null,
    val myReaction: String? = null,
    val isSaved: Boolean = false,
    val savesCount: Int = 0,
    val viewsCount: Int = 0,
    val playsCount: Int = 0,
    val cardPosters: List<SocialPlaylistCardPoster> = emptyList(),
    val creatorPostPreviews: List<String> = emptyList(),
    val commentPreviews: List<String> = emptyList(),
    val engagementAvatars: List<SocialPlaylistEngagementAvatar> = emptyList(),
    val editorialMetadata: SocialPlaylistEditorialMetadata? = null,
    val description: String? = null,
    val publishedAt: String? = null,
    val rotatingTexts: List<String> = emptyList(),
    val ownerUsername: String? = null
)
