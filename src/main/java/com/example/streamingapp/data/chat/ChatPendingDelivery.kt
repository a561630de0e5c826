package com.example.streamingapp.data.chat

/**
 * An outgoing message whose delivery is still pending, keyed by `clientUid`.
 */
data class ChatPendingDelivery(
    val chatUid: String,
    val clientUid: String,
    val kind: String,
    val content: String? = null,
    val replyUid: String? = null,
    val voiceUri: String? = null,
    val durationMs: Long? = null,
    val createdAtMs: Long = System.currentTimeMillis(),
)
