/*
 * Holds one watch-session chat message as immutable data; the avatar defaults to empty, and the
 * ownership and peer-read flags to false.
 */
package com.example.streamingapp.domain.model.social

data class WatchSessionMessage(
    val cursor: Long,
    val publicUid: String,
    val chatPublicUid: String,
    val senderPublicUid: String,
    val senderDisplayName: String,
    val senderAvatarUrl: String = "",
    val content: String,
    val createdAt: Long,
    val isMine: Boolean = false,
    val isReadByPeer: Boolean = false
)
