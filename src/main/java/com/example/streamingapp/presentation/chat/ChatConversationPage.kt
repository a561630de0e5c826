/*
 * Lists the two pages a chat conversation screen can switch between.
 */
package com.example.streamingapp.presentation.chat

enum class ChatConversationPage {
    CONVERSATION,
    INFO,
}
