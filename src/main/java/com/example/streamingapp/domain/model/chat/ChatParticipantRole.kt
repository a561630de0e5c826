/*
 * Lists the three participant roles; declaration order fixes their ordinals.
 */
package com.example.streamingapp.domain.model.chat

enum class ChatParticipantRole {
    MEMBER,
    ADMIN,
    OWNER
}
