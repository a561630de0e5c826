/*
 * Binds one chat to an open handler, so a click passes only the chat's publicUid and not the whole
 * ChatSummary.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatSummary

// Click callback that opens the chat by its public uid
class OpenChatCallback(
    private val onOpenChat: (String) -> Unit,
    private val chat: ChatSummary
) : Function0<Unit> {

    override fun invoke() {
        onOpenChat(chat.publicUid)
    }
}
