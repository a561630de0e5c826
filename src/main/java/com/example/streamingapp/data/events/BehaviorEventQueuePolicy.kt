/*
 * Bounds the durable behavior-event queue: events older than maxAgeMs are dropped, and only the
 * newest maxEvents stay.
 */
package com.example.streamingapp.data.events

class BehaviorEventQueuePolicy(
    private val maxEvents: Int = 1_000,
    private val maxAgeMs: Long = 7L * 24 * 60 * 60 * 1000,
) {
    fun prune(events: List<QueuedBehaviorEvent>, nowMs: Long): List<QueuedBehaviorEvent> =
        events.filter { nowMs - it.timestamp <= maxAgeMs }.takeLast(maxEvents)
}
