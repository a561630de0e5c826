/*
 * Holds one page of chat messages with a paging cursor; the defaults describe an empty, final
 * page.
 */
package com.example.streamingapp.data.chat

data class ChatMessagesResponse(
    val data: List<ChatMessageDto> = emptyList(),
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
