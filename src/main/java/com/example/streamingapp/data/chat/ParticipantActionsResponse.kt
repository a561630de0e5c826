/*
 * Wraps a list of participant action entries, which is empty by default.
 */
package com.example.streamingapp.data.chat

data class ParticipantActionsResponse(
    val data: List<GroupMemberActionDto> = emptyList(),
)
