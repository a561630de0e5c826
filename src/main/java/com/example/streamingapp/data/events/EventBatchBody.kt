/*
 * Wraps a list of queued events as one batch request payload.
 */
package com.example.streamingapp.data.events

data class EventBatchBody(
    val events: List<QueuedBehaviorEvent>,
)
