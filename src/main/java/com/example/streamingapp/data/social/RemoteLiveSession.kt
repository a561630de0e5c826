/*
 * Holds one live session as received remotely and turns it into the domain's PublicLiveSession
 * through live(). The group's display name is not in this record, so the caller passes it in.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.PublicLiveSession

/**
 * durationMs, canSeek and canControlPlayback default to zero and false, so a record without them
 * builds with no seek or control rights.
 */
data class RemoteLiveSession(
    val sessionPublicUid: String,
    val groupPublicUid: String,
    val title: DiscoveryTitle,
    val authoritativePositionMs: Long,
    val durationMs: Long = 0L,
    val playbackStatus: String,
    val viewerCount: Int,
    val startedAt: Long,
    val isMember: Boolean,
    val mayChat: Boolean,
    val mayReadChat: Boolean,
    val joinable: Boolean,
    val canSeek: Boolean = false,
    val canControlPlayback: Boolean = false
) {
    /**
     * Every field is copied as is; only sessionPublicUid is renamed to publicUid.
     */
    fun live(groupName: String): PublicLiveSession = PublicLiveSession(
        publicUid = sessionPublicUid,
        groupPublicUid = groupPublicUid,
        groupName = groupName,
        title = title,
        authoritativePositionMs = authoritativePositionMs,
        durationMs = durationMs,
        playbackStatus = playbackStatus,
        viewerCount = viewerCount,
        startedAt = startedAt,
        isMember = isMember,
        mayChat = mayChat,
        mayReadChat = mayReadChat,
        joinable = joinable,
        canSeek = canSeek,
        canControlPlayback = canControlPlayback
    )
}
