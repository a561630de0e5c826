/*
 * Reports whether a chat was discarded, and is false when the value is absent.
 */
package com.example.streamingapp.data.chat

data class DiscardChatResponse(val discarded: Boolean = false)
