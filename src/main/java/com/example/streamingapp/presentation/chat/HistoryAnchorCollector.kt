/*
 * Copies each non-null (String, Int) pair from a flow into shared state; nulls are ignored, so the
 * last anchor stays.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class HistoryAnchorCollector(
    private val historyAnchor: MutableState<Pair<String, Int>?>
) : FlowCollector<Pair<String, Int>?> {
    override suspend fun emit(value: Pair<String, Int>?) {
        if (value != null) {
            historyAnchor.value = value
        }
    }
}
