/*
 * Function object that forwards a chat summary to the view model's blockChat.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatSummary

private class ChatsScreenBlockChat(private val viewModel: ChatsViewModel) : (ChatSummary) -> Unit {
    override fun invoke(p0: ChatSummary) {
        viewModel.blockChat(p0)
    }
}
