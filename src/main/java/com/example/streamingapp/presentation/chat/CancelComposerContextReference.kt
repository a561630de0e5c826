/*
 * Zero-argument callback that calls the view model's cancelComposerContext every time it is
 * invoked.
 */
package com.example.streamingapp.presentation.chat

private class CancelComposerContextReference(
    private val viewModel: ChatConversationViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelComposerContext()
    }
}
