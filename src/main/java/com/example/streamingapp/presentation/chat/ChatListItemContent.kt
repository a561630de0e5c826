/*
 * Renders one row of a lazy chat list. It takes the chat at index, wraps the pin, delete and open
 * callbacks in remembered per-chat actions, and hands them to ChatSummaryCard.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.streamingapp.domain.model.chat.ChatSummary

@Composable
internal fun LazyItemScope.ChatListItemContent(
    items: List<ChatSummary>,
    onTogglePin: ((ChatSummary) -> Unit)?,
    onDelete: Function2<*, *, *>?,
    state: ChatsUiState,
    onOpenChat: (ChatSummary) -> Unit,
    pendingAction: MutableState<(() -> Unit)?>,
    index: Int,
) {
    // index must be within items, or this throws.
    val chat = items[index]
    // Keyed on both the callback and the chat, so the action is rebuilt when either changes. A
    // null onTogglePin leaves the card without a pin action.
    val onTogglePinAction = onTogglePin?.let { togglePin ->
        remember(togglePin, chat) { ChatTogglePinAction(togglePin, chat) }
    }
    val onDeleteAction = if (onDelete != null) {
        // Only whether onDelete is non-null matters here. The action works through pendingAction
        // and is keyed on the chat alone.
        remember(chat) { ChatDeleteAction(chat, pendingAction) }
    } else {
        null
    }
    val openAction = remember(onOpenChat, chat) {
        { onOpenChat(chat) }
    }
    // All card actions are disabled while state.actionInProgress is true.
    ChatSummaryCard(
        chat = chat,
        onTogglePin = onTogglePinAction,
        onDelete = onDeleteAction,
        actionsEnabled = !state.actionInProgress,
        onOpen = openAction,
    )
}
