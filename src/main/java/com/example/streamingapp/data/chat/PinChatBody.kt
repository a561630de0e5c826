/*
 * Request body carrying the desired pinned state for a chat.
 */
package com.example.streamingapp.data.chat

data class PinChatBody(
    val pinned: Boolean,
)
