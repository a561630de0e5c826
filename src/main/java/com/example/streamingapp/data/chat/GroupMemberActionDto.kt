/*
 * Pairs a chat participant with an optional direct-chat uid and three status flags.
 */
package com.example.streamingapp.data.chat

data class GroupMemberActionDto(
    val participant: ChatParticipantDto,
    val directChatPublicUid: String? = null,
    val friendRequestsAllowed: Boolean = false,
    val requestPending: Boolean = false,
    val blocked: Boolean = false,
)
