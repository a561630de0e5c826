/*
 * Immutable snapshot of a public live session: group, title, playback position, viewer permissions
 * and chat.
 */
package com.example.streamingapp.domain.model.social

/**
 * When a caller omits them, seek and playback control default to off and messages to empty.
 */
data class PublicLiveSession(
    val publicUid: String,
    val groupPublicUid: String,
    val groupName: String,
    val title: DiscoveryTitle,
    val authoritativePositionMs: Long,
    val durationMs: Long,
    val playbackStatus: String,
    val viewerCount: Int,
    val startedAt: Long,
    val isMember: Boolean,
    val mayChat: Boolean,
    val mayReadChat: Boolean,
    val joinable: Boolean,
    val canSeek: Boolean = false,
    val canControlPlayback: Boolean = false,
    val messages: List<PublicLiveMessage> = emptyList(),
)
