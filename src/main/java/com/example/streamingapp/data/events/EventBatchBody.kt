/*
 * Wraps a list of queued events as one batch request payload.
 */
package com.example.streamingapp.data.events

internal data class EventBatchBody(
    val events: List<QueuedBehaviorEvent>,
)
