/*
 * Request body for marking a chat read, optionally naming the last read message.
 */
package com.example.streamingapp.data.chat

data class MarkChatReadBody(
    val lastReadMessagePublicUid: String? = null,
)
