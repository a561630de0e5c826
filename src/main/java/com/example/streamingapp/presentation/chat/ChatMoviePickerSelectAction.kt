/*
 * Handles a tap on a picker row by toggling the selection. It also clears any earlier add error,
 * so a stale failure does not stay on screen.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.MutableState
import com.example.streamingapp.domain.model.chat.ChatSummary

internal class ChatMoviePickerSelectAction(
    private val selected: Boolean,
    private val chat: ChatSummary,
    private val selectedChat: MutableState<ChatSummary?>,
    private val addError: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(selectedUid: String) {
        // selected is fixed when the action is built; for example, a tap on the row that is
        // already selected sets selectedChat to null.
        selectedChat.value = if (selected) null else chat
        addError.value = null
    }
}
