/*
 * Pairs a list of messages with a nullable cursor for the next page.
 */
package com.example.streamingapp.domain.model.chat

data class ChatMessagePage(
    val messages: List<ChatMessage>,
    val nextCursor: String?
)
