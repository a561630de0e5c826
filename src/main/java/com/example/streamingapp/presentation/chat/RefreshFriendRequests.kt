/*
 * Exposes the view model's refresh as a reusable no-argument callback object.
 */
package com.example.streamingapp.presentation.chat

private class RefreshFriendRequests(private val viewModel: FriendRequestsViewModel) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
