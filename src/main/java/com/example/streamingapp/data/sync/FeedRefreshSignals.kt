/*
 * Offers a process-wide hot flow that carries SHA-256 hex fingerprints of actor tokens to
 * collectors.
 */
package com.example.streamingapp.data.sync

import java.security.MessageDigest
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Process-scoped stream of feed refresh signals.
 *
 * Only a SHA-256 fingerprint of the actor token is emitted.
 */
object FeedRefreshSignals {
    /**
     * A one-slot buffer that drops the oldest item means tryEmit never fails, but with no replay,
     * later subscribers miss earlier signals.
     */
    val events = MutableSharedFlow<String>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun fingerprint(actorToken: String) = MessageDigest.getInstance("SHA-256").digest(actorToken.toByteArray())
        .joinToString("") { "%02x".format(it) }

    fun received(actorToken: String) {
        events.tryEmit(fingerprint(actorToken))
    }
}
