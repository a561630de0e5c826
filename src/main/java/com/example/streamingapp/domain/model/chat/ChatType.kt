/*
 * Names the only two kinds of chat a ChatSummary can carry in its type field.
 */
package com.example.streamingapp.domain.model.chat

enum class ChatType {
    DIRECT,
    GROUP,
}
