/*
 * Wraps the chat summaries under a data key, empty by default.
 */
package com.example.streamingapp.data.chat

data class ChatListResponse(
    val data: List<ChatSummaryDto> = emptyList()
)
