/*
 * A user shown beside playlist engagement; avatarUrl defaults to empty.
 */
package com.example.streamingapp.domain.model.social

data class SocialPlaylistEngagementAvatar(
    val userUid: String,
    val displayName: String,
    val avatarUrl: String = "",
)
