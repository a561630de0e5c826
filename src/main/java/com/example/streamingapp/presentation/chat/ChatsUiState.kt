/*
 * Holds the chat list screen's state as one immutable value; the defaults start in loading with
 * the ALL filter, no chats, zero unread counts and no errors.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatBanStatus
import com.example.streamingapp.domain.model.chat.ChatFilter
import com.example.streamingapp.domain.model.chat.ChatSummary

/**
 * Changes are made through copy, so each field keeps its previous value unless it is named.
 */
data class ChatsUiState(
    val isLoading: Boolean = true,
    val filter: ChatFilter = ChatFilter.ALL,
    val chats: List<ChatSummary> = emptyList(),
    val totalUnreadCount: Int = 0,
    val groupUnreadCount: Int = 0,
    val banStatus: ChatBanStatus = ChatBanStatus(),
    val error: String? = null,
    val allChats: List<ChatSummary> = emptyList(),
    val actionInProgress: Boolean = false,
    val incomingRequestCount: Int = 0,
    val actionError: String? = null
)
