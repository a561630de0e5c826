/*
 * A flow collector that keeps the last keyboard anchor seen while no resize was in progress. It
 * writes into Compose state that it shares with whoever created it.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Stores each non-null keyboard anchor that is emitted while the keyboard isn't resizing.
 */
internal class ChatConversationKeyboardAnchorCollector<T>(
    private val keyboardResizing: MutableState<Boolean>,
    private val stableKeyboardAnchor: MutableState<Triple<Int, Int, Int>?>
) : FlowCollector<Triple<Int, Int, Int>?> {
    override suspend fun emit(value: Triple<Int, Int, Int>?) {
        // A null value, or any value that arrives while resizing, is dropped, so the earlier
        // anchor stays in place.
        if (!this.keyboardResizing.value && value != null) {
            this.stableKeyboardAnchor.value = value
        }
    }
}
