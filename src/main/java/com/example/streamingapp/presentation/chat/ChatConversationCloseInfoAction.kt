/*
 * A callable that forwards each invocation to closeInfo on the held ChatConversationViewModel.
 */
package com.example.streamingapp.presentation.chat

internal class ChatConversationCloseInfoAction(
    private val `receiver`: ChatConversationViewModel
) : Function0<kotlin.Unit> {
    public override fun invoke() {
        this.receiver.closeInfo()
    }
}
