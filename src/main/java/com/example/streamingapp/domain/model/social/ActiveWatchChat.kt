package com.example.streamingapp.domain.model.social

// An active 1:1 watch chat: its chat and session ids, the title being
// watched, the other member and the current playback position.
data class ActiveWatchChat(
    val chatPublicUid: String,
    val sessionPublicUid: String,
    val title: DiscoveryTitle,
    val peerUserUid: String,
    val peerDisplayName: String,
    val peerAvatarUrl: String = "",
    val isHost: Boolean = false,
    val authoritativePositionMs: Long = 0L
)
