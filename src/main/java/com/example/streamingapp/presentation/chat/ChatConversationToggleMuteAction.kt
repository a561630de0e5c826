/*
 * A callable that forwards each invocation to toggleMute on the held ChatConversationViewModel.
 */
package com.example.streamingapp.presentation.chat

internal class ChatConversationToggleMuteAction(
    private val `receiver`: ChatConversationViewModel
) : Function0<kotlin.Unit> {
    public override fun invoke() {
        this.receiver.toggleMute()
    }
}
