/*
 * Holds a saved subtitle clip with its learning item; JSON keys match property names, and status
 * defaults to "NEW".
 */
package com.example.streamingapp.data.repository

internal data class SavedItemJson(
    val id: String = "",
    val learningItem: LearningItemJson = LearningItemJson(),
    val movieId: String = "",
    val movieTitle: String = "",
    val subtitleText: String = "",
    val startMs: Long = 0,
    val endMs: Long = 0,
    val status: String = "NEW"
)
