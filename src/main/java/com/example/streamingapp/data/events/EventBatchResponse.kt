/*
 * Batch upload reply, with stored defaulting to null when absent.
 */
package com.example.streamingapp.data.events

data class EventBatchResponse(
    val stored: Int? = null,
)
