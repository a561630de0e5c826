/*
 * Collects a Boolean flow and calls the current history-request callback only when true arrives
 * while requests are allowed.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class HistoryRequestCollector(
    private val canRequestHistory: State<Boolean>,
    private val requestHistoryAtTop: State<() -> Unit>
) : FlowCollector<Boolean> {
    /**
     * Both State values are read at each emission, so later updates take effect.
     */
    override suspend fun emit(value: Boolean) {
        if (value && canRequestHistory.value) {
            requestHistoryAtTop.value.invoke()
        }
    }
}
