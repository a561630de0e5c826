/*
 * Callback object that asks the view model to load older chat messages.
 */
package com.example.streamingapp.presentation.chat

private class LoadOlderMessagesReference(
    private val viewModel: ChatConversationViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadOlderMessages()
    }

}
