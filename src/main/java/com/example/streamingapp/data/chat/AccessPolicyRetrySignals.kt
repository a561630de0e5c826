/*
 * Process-wide retry trigger. retry() never suspends, repeated calls collapse into one pending
 * event, and with no subscriber the event is lost.
 */
package com.example.streamingapp.data.chat

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

object AccessPolicyRetrySignals {
    val events = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    fun retry() {
        events.tryEmit(Unit)
    }
}
