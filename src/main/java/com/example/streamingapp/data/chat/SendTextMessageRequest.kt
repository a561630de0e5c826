/*
 * A text message body whose type defaults to the literal text unless the caller overrides it.
 */
package com.example.streamingapp.data.chat

data class SendTextMessageRequest(
    val type: String = "text",
    val content: String,
    val clientMessageUid: String,
    val replyToMessagePublicUid: String? = null,
)
