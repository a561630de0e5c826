/*
 * Carries a message preview's uid, sender name, type and content; both shared fields default to
 * null.
 */
package com.example.streamingapp.data.chat

data class ChatReplyPreviewDto(
    val publicUid: String,
    val senderDisplayName: String,
    val type: String,
    val content: String,
    val sharedKind: String? = null,
    val sharedTitle: String? = null,
)
