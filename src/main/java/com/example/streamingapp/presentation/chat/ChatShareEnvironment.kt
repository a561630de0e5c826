/*
 * Bundles the sharing API with a callback that takes two strings.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.data.chat.ChatSharingApi

data class ChatShareEnvironment(
    val api: ChatSharingApi,
    val open: (String, String) -> Unit,
)
