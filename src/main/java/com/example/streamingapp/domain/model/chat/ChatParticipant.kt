/*
 * Pairs a chat user with the role they hold.
 */
package com.example.streamingapp.domain.model.chat

data class ChatParticipant(
    val user: ChatUser,
    val role: ChatParticipantRole
)
