/*
 * Process-wide stream of actor fingerprints that other code can collect through events.
 */
package com.example.streamingapp.data.social

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object SocialIdentityRequirements {
    private val mutableEvents = MutableSharedFlow<String>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val events: SharedFlow<String> = mutableEvents.asSharedFlow()
    /**
     * tryEmit never suspends: with no collectors the value is discarded, and past eight pending
     * values the oldest is dropped.
     */
    fun emit(actor: String) { mutableEvents.tryEmit(actor) }
}
