/*
 * Holds one immutable snapshot of public watch state: playback sync, the active session, incoming
 * requests, chat and per-session pending command counts. Because every field is a val, updates
 * must build a new copy. The defaults describe private playback with no session.
 */
package com.example.streamingapp.presentation.player

import com.example.streamingapp.domain.model.social.IncomingWatchRequest
import com.example.streamingapp.domain.model.social.PublicWatchSession
import com.example.streamingapp.domain.model.social.WatchSessionMessage

data class PublicWatchControllerState(
    val publicPlaybackEnabled: Boolean = false,
    val activeSession: PublicWatchSession? = null,
    val authoritativePositionMs: Long = 0L,
    val lastSequence: Long = 0L,
    val serverTimestampMs: Long = 0L,
    val syncState: String = "private",
    val error: String? = null,
    val pendingRequests: List<IncomingWatchRequest> = emptyList(),
    val replacementNotice: String? = null,
    val isHost: Boolean = true,
    val messages: List<WatchSessionMessage> = emptyList(),
    val activeChatCount: Int = 0,
    val messageError: String? = null,
    val acknowledgedMessageKeys: Set<String> = emptySet(),
    val sessionRevision: Long = 0L,
    val pendingPlaybackCommands: Map<String, Int> = emptyMap(),
) {

    /**
     * This is true only when an active session exists and its publicUid maps to a count above
     * zero. For example, {"abc" to 2} with uid "abc" gives true, while a missing key, a zero count
     * or no session gives false.
     */
    val isPlaybackCommandPending: Boolean
        get() = activeSession?.publicUid
            ?.let { pendingPlaybackCommands[it] != null && pendingPlaybackCommands[it]!! > 0 }
            ?: false
}
