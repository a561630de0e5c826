/*
 * Holds the same fields as SaveLearningItemRequest, plus an id string.
 */
package com.example.streamingapp.data.remote

data class SavedLearningItemDto(
    val id: String,
    val learningItem: LearningItemDto,
    val movieId: String,
    val movieTitle: String,
    val subtitleText: String,
    val startMs: Long,
    val endMs: Long,
    val status: String
)
