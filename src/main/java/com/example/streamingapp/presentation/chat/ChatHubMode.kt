/*
 * The two faces of the chat hub: people discovery and the chat list.
 */
package com.example.streamingapp.presentation.chat

enum class ChatHubMode { PEOPLE, CHATS }
