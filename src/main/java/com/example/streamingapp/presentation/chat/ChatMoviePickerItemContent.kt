/*
 * Draws one row of the chat picker for index i by turning the ChatSummary into a chat-type
 * ShareRecipient for SendRecipientRow. While isAdding is true the row is disabled. The toggle
 * handler is built from the row's selection flag, its summary, and the selectedChat and addError
 * holders.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.streamingapp.data.chat.ShareRecipient
import com.example.streamingapp.domain.model.chat.ChatSummary

private class ChatMoviePickerItemContent(
    private val items: List<ChatSummary>,
    private val selectedChat: MutableState<ChatSummary?>,
    private val isAdding: MutableState<Boolean>,
    private val addError: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val chatSummary = items[i]
        // Matching is by publicUid, not by object identity, so a refreshed summary with the same
        // publicUid stays selected. When nothing is selected, every row is unselected.
        val isSelected = selectedChat.value?.publicUid == chatSummary.publicUid
        val recipient = ShareRecipient(
            publicUid = chatSummary.publicUid,
            title = chatSummary.title,
            avatarUrl = chatSummary.avatarUrl,
            subtitle = chatSummary.publicUid,
            isChat = true
        )
        SendRecipientRow(
            recipient = recipient,
            isEnabled = !isAdding.value,
            isSelected = isSelected,
            onToggle = remember(selectedChat, isSelected, chatSummary) {
                ChatMoviePickerRecipientToggle(isSelected, chatSummary, selectedChat, addError)
            }
        )
    }
}
