/*
 * Receives the action chosen for one chat and records the chat and that action as a pair in shared
 * state.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.MutableState
import com.example.streamingapp.domain.model.chat.ChatSummary
import kotlin.Pair

// Stores the chosen action for the chat as the pending action
class PendingActionSetter(
    private val chat: ChatSummary,
    private val pendingAction: MutableState<Pair<ChatSummary, ChatListAction>?>
) : Function1<ChatListAction, Unit> {

    override fun invoke(action: ChatListAction) {
        // This overwrites any earlier pending pair, so only the latest choice is kept.
        pendingAction.value = chat to action
    }
}
