/*
 * Asks for realtime tokens: the chats to watch, whether the feed channels are wanted, and whether
 * fresh tokens must be minted.
 */
package com.example.streamingapp.data.chat

data class MintTokensRequest(
    val chat: List<String> = emptyList(),
    val feeds: Boolean = false,
    val refresh: Boolean = false,
)
