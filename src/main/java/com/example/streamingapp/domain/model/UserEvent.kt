/*
 * Immutable record of one user action: a required type plus optional movie, recommendation,
 * playlist and attribution context.
 */
package com.example.streamingapp.domain.model

import com.example.streamingapp.domain.discovery.RecommendationAttribution

/**
 * The timestamp default is read at construction, in epoch milliseconds.
 */
data class UserEvent(
    val type: UserEventType,
    val eventId: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val movieId: String? = null,
    val recommendationId: String? = null,
    val playlistId: String? = null,
    val metadata: Map<String, String> = emptyMap(),
    val attribution: RecommendationAttribution? = null
)
