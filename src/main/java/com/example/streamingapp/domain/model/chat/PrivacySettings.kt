/*
 * Privacy preferences; defaults allow friend requests and group invites but not unrequested direct
 * chats.
 */
package com.example.streamingapp.domain.model.chat

data class PrivacySettings(
    val friendRequestsAllowed: Boolean = true,
    val directChatsWithoutRequestAllowed: Boolean = false,
    val groupInvitesAllowed: Boolean = true,
    val communicationMode: String = "either"
)
