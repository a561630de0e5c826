/*
 * A callable that forwards each invocation to openProfileImage on the held
 * ChatConversationViewModel.
 */
package com.example.streamingapp.presentation.chat

internal class ChatConversationOpenProfileImageAction(
    private val `receiver`: ChatConversationViewModel
) : Function0<kotlin.Unit> {
    public override fun invoke() {
        this.receiver.openProfileImage()
    }
}
