/*
 * Identifies one user by uid, display name and avatar URL, each nullable.
 */
package com.example.streamingapp.data.recommendation

data class PlaylistEngagementAvatarDto(
    val userUid: String? = null,
    val displayName: String? = null,
    val avatarUrl: String? = null,
)
