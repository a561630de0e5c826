/*
 * Group participant action state; defaults give no direct chat, no requests, nothing pending,
 * unblocked.
 */
package com.example.streamingapp.domain.model.chat

data class GroupMemberActionState(
    val participant: ChatParticipant,
    val directChatPublicUid: String? = null,
    val friendRequestsAllowed: Boolean = false,
    val requestPending: Boolean = false,
    val blocked: Boolean = false
)
