/*
 * Asks the view model to load the relationship for the request's user, and skips the call while
 * the UI state reports loading.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.State

import com.example.streamingapp.domain.model.chat.FriendRequest

private fun loadRelationshipIfIdle(
    viewModel: FriendRequestsViewModel,
    request: FriendRequest,
    state: State<FriendRequestsUiState>,
) {
    if (!state.value.isLoading) viewModel.loadRelationship(request.user.publicUid)
}
