/*
 * Three filter choices for chats: all, direct or group.
 */
package com.example.streamingapp.domain.model.chat

enum class ChatFilter {
    ALL,
    DIRECT,
    GROUP
}
