/*
 * Holds one user's social profile as an immutable value: identity, visibility, follow and access
 * settings kept as plain strings, follow and chat eligibility flags, counts, and lists of titles
 * and preview sections, with changes made through the data class copy().
 */
package com.example.streamingapp.domain.model.social

/**
 * Only userUid and displayName are required; a profile built from just those is PRIVATE and
 * LOCKED, cannot follow or chat, has empty lists, null follower counts and zero likes.
 */
data class CanonicalSocialProfile(
    val userUid: String,
    val displayName: String,
    val username: String? = null,
    val avatarUrl: String = "",
    val profileVisibility: String = "PRIVATE",
    val followPolicy: String = "ENABLED",
    val access: String = "LOCKED",
    val followStatus: String? = null,
    val canFollow: Boolean = false,
    val bio: String? = null,
    val conversationLanguage: String? = null,
    val communicationMode: String? = null,
    val followersCount: Int? = null,
    val followingCount: Int? = null,
    val chatRequestStatus: String? = null,
    val canChatRequest: Boolean = false,
    val canStartDirectChat: Boolean = false,
    val directChatUid: String? = null,
    val isOnline: Boolean = false,
    val representativeTitles: List<DiscoveryTitle> = emptyList(),
    val sharedTitles: List<DiscoveryTitle> = emptyList(),
    val recentlyWatched: List<SocialWatchedTitle> = emptyList(),
    val ratingsPreview: List<SocialTitleInteraction> = emptyList(),
    val reactionsPreview: List<SocialTitleInteraction> = emptyList(),
    val reviews: TitleSocialPreview<SocialReviewSummary> = TitleSocialPreview(),
    val playlists: TitleSocialPreview<SocialPlaylistSummary> = TitleSocialPreview(),
    val chatRequestIsOutgoing: Boolean = false,
    val chatRequestIsIncoming: Boolean = false,
    val likesCount: Int = 0
)
