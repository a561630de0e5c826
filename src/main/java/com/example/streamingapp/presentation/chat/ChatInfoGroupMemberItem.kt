/*
 * Adapts one entry of the members list to a lazy list item. invoke looks up members[index], which
 * must be in range. It passes that entry, the current user's publicUid and the three callbacks
 * unchanged to GroupMemberRow.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.chat.GroupMemberActionState

private class ChatInfoGroupMemberItem(
    private val members: List<GroupMemberActionState>,
    private val currentUserPublicUid: String,
    private val onOpenDirectChat: (String) -> Unit,
    private val onOpenProfile: (String) -> Unit,
    private val onRequestChat: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        GroupMemberRow(
            state = members[index],
            currentUserPublicUid = currentUserPublicUid,
            onOpenDirectChat = onOpenDirectChat,
            onOpenProfile = onOpenProfile,
            onRequestChat = onRequestChat
        )
    }
}
