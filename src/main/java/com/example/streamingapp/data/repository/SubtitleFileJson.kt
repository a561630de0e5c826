/*
 * Pairs a movie id with its learning subtitle lines from JSON.
 */
package com.example.streamingapp.data.repository

internal data class SubtitleFileJson(
    val movieId: String = "",
    val lines: List<LearningSubtitleLineJson> = emptyList(),
)
