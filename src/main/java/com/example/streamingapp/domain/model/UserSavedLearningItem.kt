/*
 * Links a saved learning item to its source movie, subtitle text and millisecond time span, with a
 * status.
 */
package com.example.streamingapp.domain.model

data class UserSavedLearningItem(
    val id: String,
    val learningItem: LearningItem,
    val movieId: String,
    val movieTitle: String,
    val subtitleText: String,
    val startMs: Long,
    val endMs: Long,
    val status: LearningStatus
)
