/*
 * A person card for social discovery, where omitted fields default to private, locked and not
 * followable.
 */
package com.example.streamingapp.domain.model.social

data class SocialPersonCard(
    val userUid: String,
    val displayName: String,
    val avatarUrl: String = "",
    val profileVisibility: String = "PRIVATE",
    val followPolicy: String = "ENABLED",
    val access: String = "LOCKED",
    val followStatus: String? = null,
    val activityLabel: String? = null,
    val reasonLabel: String = "پیشنهاد سینمایی",
    val representativeTitles: List<DiscoveryTitle> = emptyList(),
    val isOnline: Boolean = false,
    val canFollow: Boolean = false,
    val matchTier: Int? = null,
    val strengthLabel: String? = null,
    val commonFollowingCount: Int = 0,
    val commonFollowersCount: Int = 0,
    val username: String? = null
)
