/*
 * A callable that forwards each invocation to toggleBlock on the held ChatConversationViewModel.
 */
package com.example.streamingapp.presentation.chat

internal class ChatConversationToggleBlockAction(
    private val `receiver`: ChatConversationViewModel
) : Function0<kotlin.Unit> {
    public override fun invoke() {
        this.receiver.toggleBlock()
    }
}
