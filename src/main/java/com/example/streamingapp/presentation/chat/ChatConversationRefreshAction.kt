/*
 * A callable that forwards each invocation to refresh on the held ChatConversationViewModel.
 */
package com.example.streamingapp.presentation.chat

internal class ChatConversationRefreshAction(
    private val `receiver`: ChatConversationViewModel
) : Function0<kotlin.Unit> {
    public override fun invoke() {
        this.receiver.refresh()
    }
}
