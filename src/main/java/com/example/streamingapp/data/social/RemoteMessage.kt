/*
 * Holds one public live-chat message as received remotely and turns it into the domain
 * PublicLiveMessage.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.PublicLiveMessage

internal data class RemoteMessage(
    val publicUid: String,
    val sender: RemoteMessageSender? = null,
    val content: String,
    val isMine: Boolean = false
) {
    /**
     * A null sender falls back to a fixed display name.
     */
    fun message(): PublicLiveMessage = PublicLiveMessage(
        id = publicUid,
        senderName = sender?.displayName ?: "سیستم",
        text = content,
        isMine = isMine
    )
}
