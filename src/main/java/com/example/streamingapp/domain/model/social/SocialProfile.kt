package com.example.streamingapp.domain.model.social

/** Perfil social privado/público base del usuario. */
data class SocialProfile(
    val publicDisplayName: String? = null,
    val bio: String? = null,
    val conversationLanguage: String? = null,
    val communicationMode: String = "either",
    val discoverable: Boolean = false,
    val showPublicBio: Boolean = false,
    val allowPublicWatchVisibility: Boolean = false,
    val allowWatchRequests: Boolean = false,
    val showInWatchTogether: Boolean = true,
    val allowPublicGroupRecommendations: Boolean = false,
    val profileVisibility: String = "PRIVATE",
    val followPolicy: String = "ENABLED",
    val activityVisibility: String = "FOLLOWERS",
    val showOnlineStatus: Boolean = false,
    val followWithoutApproval: Boolean = false,
    val hideFromSearch: Boolean = false,
    val userUid: String? = null,
    val username: String? = null,
    val hasCompletedSocialProfile: Boolean = false,
    val chatRequestsAllowed: Boolean = false
)
