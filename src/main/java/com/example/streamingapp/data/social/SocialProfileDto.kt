/*
 * Receives a social profile whose fields may all be missing, and turns it into the domain
 * SocialProfile by trimming text and filling in defaults.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialProfile

internal data class SocialProfileDto(
    val publicDisplayName: String? = null,
    val bio: String? = null,
    val conversationLanguage: String? = null,
    val communicationMode: String? = null,
    val discoverable: Boolean? = null,
    val showPublicBio: Boolean? = null,
    val allowPublicWatchVisibility: Boolean? = null,
    val allowWatchRequests: Boolean? = null,
    val showInWatchTogether: Boolean? = null,
    val allowPublicGroupRecommendations: Boolean? = null,
) {
    /**
     * Text fields become null when absent or blank after trimming (" en " gives "en", "  " gives
     * null); communicationMode becomes "either" when null or blank; flags default to false except
     * showInWatchTogether, which defaults to true.
     */
    fun toDomain(): SocialProfile =
        SocialProfile(
            publicDisplayName = publicDisplayName?.trim()?.takeIf { it.isNotEmpty() },
            bio = bio?.trim()?.takeIf { it.isNotEmpty() },
            conversationLanguage = conversationLanguage?.trim()?.takeIf { it.isNotEmpty() },
            communicationMode = communicationMode.orEmpty().ifBlank { "either" },
            discoverable = discoverable ?: false,
            showPublicBio = showPublicBio ?: false,
            allowPublicWatchVisibility = allowPublicWatchVisibility ?: false,
            allowWatchRequests = allowWatchRequests ?: false,
            showInWatchTogether = showInWatchTogether ?: true,
            allowPublicGroupRecommendations = allowPublicGroupRecommendations ?: false,
        )
}
