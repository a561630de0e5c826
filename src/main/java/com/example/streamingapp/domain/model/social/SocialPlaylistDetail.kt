/*
 * Holds one social playlist's full detail as an immutable value: owner info, engagement counts,
 * the current viewer's own rating, reaction and save state, paged comments and items, and preview
 * lists. Every field except playlistUid and title has a default, so callers can build an instance
 * from partial data.
 */
package com.example.streamingapp.domain.model.social

/**
 * As a data class, equality and copy() compare every constructor field. commentsEnabled and
 * sharingEnabled are nullable, so null stays distinct from false. visibility is a free String
 * defaulting to "PUBLIC", not a checked set of values.
 */
data class SocialPlaylistDetail(
    val playlistUid: String,
    val title: String,
    val bannerUrl: String? = null,
    val visibility: String = "PUBLIC",
    val ownerUserUid: String? = null,
    val ownerDisplayName: String? = null,
    val ownerAvatarUrl: String? = null,
    val ownerProfileIsPublic: Boolean = false,
    val isOwner: Boolean = false,
    val posterPreviews: List<SocialPlaylistPoster> = emptyList(),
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
    val comments: List<SocialPlaylistComment> = emptyList(),
    val commentsPagination: SocialPagination = SocialPagination(),
    val creatorPosts: List<SocialPlaylistCreatorPost> = emptyList(),
    val items: List<SocialTitleInteraction> = emptyList(),
    val pagination: SocialPagination = SocialPagination(),
    val cardPosters: List<SocialPlaylistCardPoster> = emptyList(),
    val creatorPostPreviews: List<String> = emptyList(),
    val commentPreviews: List<String> = emptyList(),
    val engagementAvatars: List<SocialPlaylistEngagementAvatar> = emptyList(),
    val editorialMetadata: SocialPlaylistEditorialMetadata? = null,
    val ownerIsApp: Boolean = false,
    val description: String? = null,
    val commentsEnabled: Boolean? = null,
    val sharingEnabled: Boolean? = null,
    val ratingDistribution: Map<String, Int> = emptyMap()
)
