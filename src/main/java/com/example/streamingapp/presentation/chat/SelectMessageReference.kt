/*
 * Callback that takes a chat message and passes that same object to the view model's
 * selectMessage, with no filtering.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatMessage

private class SelectMessageReference(
    private val viewModel: ChatConversationViewModel,
) : (ChatMessage) -> Unit {
    override fun invoke(message: ChatMessage) {
        viewModel.selectMessage(message)
    }
}
