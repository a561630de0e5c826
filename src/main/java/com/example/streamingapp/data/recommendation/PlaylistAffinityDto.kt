/*
 * Describes one recommended playlist: its display text, prepared title entries, mood and taste
 * tags, and score, confidence and reason codes.
 */
package com.example.streamingapp.data.recommendation

/**
 * Every property defaults to null, so an instance builds even when a field is absent.
 */
data class PlaylistAffinityDto(
    val id: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val type: String? = null,
    val items: List<PreparedTitleDto>? = null,
    val isPersonalized: Boolean? = null,
    val moodTags: List<String>? = null,
    val tasteTags: List<String>? = null,
    val explanation: String? = null,
    val score: Double? = null,
    val confidence: Double? = null,
    val reasonCodes: List<String>? = null,
)
