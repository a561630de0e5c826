/*
 * Carries a learning item with its movie, subtitle text, millisecond time range and status.
 */
package com.example.streamingapp.data.remote

data class SaveLearningItemRequest(
    val learningItem: LearningItemDto,
    val movieId: String,
    val movieTitle: String,
    val subtitleText: String,
    val startMs: Long,
    val endMs: Long,
    val status: String
)
