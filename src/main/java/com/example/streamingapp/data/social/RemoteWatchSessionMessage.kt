/*
 * Holds one watch-session chat message as received remotely, with its cursor, chat, sender and
 * read state, and maps it to the domain WatchSessionMessage.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.WatchSessionMessage

data class RemoteWatchSessionMessage(
    val cursor: Long,
    val publicUid: String,
    val chatPublicUid: String,
    val sender: RemoteWatchMessageSender? = null,
    val content: String = "",
    val createdAt: Long = 0,
    val isMine: Boolean = false,
    val isReadByPeer: Boolean = false
) {
    /**
     * A null sender gives an empty uid and avatar plus a fixed fallback name, and blank content is
     * replaced by fixed placeholder text. createdAt goes unchanged into createdAt.
     */
    fun message(): WatchSessionMessage = WatchSessionMessage(
        cursor = cursor,
        publicUid = publicUid,
        chatPublicUid = chatPublicUid,
        senderPublicUid = sender?.publicUid.orEmpty(),
        senderDisplayName = sender?.displayName ?: "کاربر سینمایی",
        senderAvatarUrl = sender?.avatarUrl.orEmpty(),
        content = content.ifBlank { "پیام صوتی" },
        createdAt = createdAt,
        isMine = isMine,
        isReadByPeer = isReadByPeer
    )
}
