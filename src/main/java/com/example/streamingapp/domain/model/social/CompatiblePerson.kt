/*
 * Describes another user offered as a match, with shared genres and titles, online and request
 * state, match tier and display labels; only the uid and display name have no default.
 */
package com.example.streamingapp.domain.model.social

/**
 * Without other values, requestState is "none", communicationMode is "either", matchTier is 4 and
 * acceptingRequests is false.
 */
data class CompatiblePerson(
    val publicUserUid: String,
    val displayName: String,
    val avatarUrl: String = "",
    val publicBio: String? = null,
    val conversationLanguage: String? = null,
    val communicationMode: String = "either",
    val isOnline: Boolean = false,
    val sharedGenres: List<String> = emptyList(),
    val sharedTitles: List<String> = emptyList(),
    val reasonLabel: String = "سلیقه سینمایی مشابه",
    val requestState: String = "none",
    val acceptingRequests: Boolean = false,
    val representativeTitles: List<DiscoveryTitle> = emptyList(),
    val matchTier: Int = 4,
    val strengthLabel: String = "کشف بیشتر",
    val username: String? = null,
    val commonFollowingCount: Int = 0,
    val commonFollowersCount: Int = 0
)
