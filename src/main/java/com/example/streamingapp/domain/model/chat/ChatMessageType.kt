/*
 * The three kinds of chat message: text, voice or system.
 */
package com.example.streamingapp.domain.model.chat

enum class ChatMessageType {
    TEXT,
    VOICE,
    SYSTEM
}
