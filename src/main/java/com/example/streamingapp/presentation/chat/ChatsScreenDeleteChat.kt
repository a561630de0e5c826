/*
 * Function object that passes a chat summary and the Boolean flag unchanged to the view model's
 * deleteChat.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatSummary

private class ChatsScreenDeleteChat(private val viewModel: ChatsViewModel) : (ChatSummary, Boolean) -> Unit {
    override fun invoke(p0: ChatSummary, p1: Boolean) {
        viewModel.deleteChat(p0, p1)
    }
}
