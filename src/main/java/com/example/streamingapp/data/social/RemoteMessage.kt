/*
 * Holds one public live-chat message as received remotely and turns it into the domain
 * PublicLiveMessage.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.PublicLiveMessage

data class RemoteMessage(
    val publicUid: String,
    val sender: RemoteWatchMessageSender? = null,
    val content: String,
    val isMine: Boolean = false
) {
    /**
     * A null sender falls back to a fixed display name.
     */
    fun message(): PublicLiveMessage = PublicLiveMessage(
        publicUid = publicUid,
        displayName = sender?.displayName ?: "سیستم",
        content = content,
        isMine = isMine
    )
}
