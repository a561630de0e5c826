/*
 * Holds one behavior event as a read-only record, where only the type, id and timestamp are
 * required and every other field is optional.
 */
package com.example.streamingapp.data.events

/**
 * As a data class it compares by every field, so two events that differ only in metadata are
 * unequal, and copy() can fill optional fields later without changing the original.
 */
data class QueuedBehaviorEvent(
    val type: String,
    val eventId: String,
    val timestamp: Long,
    val titlePublicUid: String? = null,
    val recommendationId: String? = null,
    val snapshotVersion: String? = null,
    val strategy: String? = null,
    val requestId: String? = null,
    val candidateSource: String? = null,
    val sourceCategory: String? = null,
    val sourceSubtype: String? = null,
    val shownScore: Double? = null,
    val experimentId: String? = null,
    val sectionId: String? = null,
    val position: Int? = null,
    val customTrendId: String? = null,
    val recipeVersion: Int? = null,
    val policyVersion: String? = null,
    val attributionSource: String? = null,
    val surface: String? = null,
    val reason: String? = null,
    val playlistId: String? = null,
    val metadata: Map<String, String> = emptyMap(),
)
