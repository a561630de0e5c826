/*
 * Lets any caller announce an invalidation by token and any collector observe it through one
 * shared hot flow. Nothing is replayed, so late subscribers miss earlier tokens.
 */
package com.example.streamingapp.data.repository

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Process-wide bus of invalidation events, each identified by an actor token
 * handed to [received].
 */
object BroadcastInvalidation {

    /** Emits the actor tokens passed to [received]. One event is buffered;
     *  on overflow the oldest one is dropped. */
    val events = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun received(actorToken: String) {
        // tryEmit never suspends here: one buffer slot with DROP_OLDEST means a lagging collector
        // loses the older pending token, and with no subscribers the token is simply discarded.
        events.tryEmit(actorToken)
    }
}
