/*
 * A callable that passes its string argument unchanged to requestChat on the held
 * ChatConversationViewModel.
 */
package com.example.streamingapp.presentation.chat

internal class ChatConversationRequestChatAction(
    private val `receiver`: ChatConversationViewModel
) : Function1<String, kotlin.Unit> {
    public override fun invoke(p0: String) {
        this.receiver.requestChat(p0)
    }
}
