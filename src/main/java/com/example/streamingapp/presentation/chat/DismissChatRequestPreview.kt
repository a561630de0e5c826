/*
 * Wraps the view model's preview dismissal as a reusable no-argument callback object.
 */
package com.example.streamingapp.presentation.chat

private class DismissChatRequestPreview(private val viewModel: FriendRequestsViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissPreview()
}
