/*
 * Binds one incoming request to a no-argument callback that selects it in the view model by the
 * request's publicUid.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.FriendRequest

private class SelectIncomingRequest(
    private val viewModel: FriendRequestsViewModel,
    private val request: FriendRequest,
) : () -> Unit {
    override fun invoke() = viewModel.selectIncoming(request.publicUid)
}
