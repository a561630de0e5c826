/*
 * Groups watched chat movies under one day start time and label.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatMovie

data class ChatWatchedDateGroup(
    val dayStartMs: Long,
    val label: String,
    val items: List<ChatMovie>
)
