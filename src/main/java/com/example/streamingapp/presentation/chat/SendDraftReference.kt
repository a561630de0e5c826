/*
 * Zero-argument callback object that triggers the view model's sendDraft.
 */
package com.example.streamingapp.presentation.chat

private class SendDraftReference(private val viewModel: ChatConversationViewModel) : () -> Unit {
    override fun invoke() = viewModel.sendDraft()
}
