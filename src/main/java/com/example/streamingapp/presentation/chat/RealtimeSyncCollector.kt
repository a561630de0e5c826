/*
 * Re-syncs the conversation on every realtime signal while holding the view model's sync mutex, so
 * sync runs never overlap.
 */
package com.example.streamingapp.presentation.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

internal class RealtimeSyncCollector(private val viewModel: ChatConversationViewModel) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.conversationSyncMutex.withLock {
            viewModel.syncConversation()
        }
    }
}
