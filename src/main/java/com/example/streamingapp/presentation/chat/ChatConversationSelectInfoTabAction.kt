/*
 * A callable that passes the given ChatInfoTab to selectInfoTab on the held
 * ChatConversationViewModel.
 */
package com.example.streamingapp.presentation.chat

internal class ChatConversationSelectInfoTabAction(
    private val `receiver`: ChatConversationViewModel
) : Function1<ChatInfoTab, kotlin.Unit> {
    public override fun invoke(p0: ChatInfoTab) {
        this.receiver.selectInfoTab(p0)
    }
}
