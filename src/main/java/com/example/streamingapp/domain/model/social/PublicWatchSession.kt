/*
 * Immutable watch-session state, holding the playback position, states and a sequence number.
 */
package com.example.streamingapp.domain.model.social

/**
 * Fields after sequence have defaults, so a caller may pass only the first eight; replacedTitle is
 * then null and the counts and times are zero.
 */
data class PublicWatchSession(
    val publicUid: String,
    val sessionType: String,
    val titlePublicUid: String,
    val contentType: String,
    val authoritativePositionMs: Long,
    val playbackState: String,
    val state: String,
    val sequence: Long,
    val hasStartedPlayback: Boolean = false,
    val replacedTitle: DiscoveryTitle? = null,
    val activeParticipantCount: Int = 0,
    val activeChatCount: Int = 0,
    val startedAt: Long = 0,
    val expiresAt: Long = 0,
)
