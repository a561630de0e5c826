/*
 * Holds one timed subtitle cue of a movie with faText, enText and nullable learning items.
 */
package com.example.streamingapp.data.remote

data class LearningSubtitleDto(
    val id: String,
    val movieId: String,
    val startMs: Long,
    val endMs: Long,
    val faText: String,
    val enText: String,
    val learningItems: List<LearningItemDto>? = emptyList()
)
