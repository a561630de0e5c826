/*
 * Pairs a chat user with a role, kept as an unchecked string.
 */
package com.example.streamingapp.data.chat

data class ChatParticipantDto(
    val user: ChatUserDto,
    val role: String,
)
