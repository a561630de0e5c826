/*
 * Models one subtitle line of a movie, spanning startMs to endMs, in two texts plus its learning
 * items.
 */
package com.example.streamingapp.data.repository

internal data class LearningSubtitleLineJson(
    val id: String = "",
    val movieId: String = "",
    val startMs: Long = 0L,
    val endMs: Long = 0L,
    val faText: String = "",
    val enText: String = "",
    val learningItems: List<LearningItemJson> = emptyList()
)
