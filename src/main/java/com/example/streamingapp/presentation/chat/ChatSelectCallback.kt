/*
 * Binds one ChatSummary to a selection handler, so a row's click callback needs no arguments of
 * its own.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatSummary

// Click callback that passes the chat to the given handler
class ChatSelectCallback(
    private val onSelect: (ChatSummary) -> Unit,
    private val chat: ChatSummary
) : Function0<Unit> {

    override fun invoke() {
        onSelect(chat)
    }
}
