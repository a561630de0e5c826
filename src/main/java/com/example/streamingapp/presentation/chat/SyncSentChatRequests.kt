/*
 * Refreshes once and starts realtime sync, then suspends forever, so the finally block stops sync
 * only when the coroutine is cancelled.
 */
package com.example.streamingapp.presentation.chat

import kotlinx.coroutines.awaitCancellation

// Keeps realtime sync running until the calling coroutine is cancelled.
internal suspend fun syncSentChatRequests(viewModel: FriendRequestsViewModel) {
    viewModel.refresh()
    viewModel.startRealtimeSync()
    try {
        awaitCancellation()
    } finally {
        viewModel.stopRealtimeSync()
    }
}
