/*
 * Holds optional score, confidence, sample size and completion rate, each defaulting to null.
 */
package com.example.streamingapp.data.recommendation

data class TrendSatisfactionDto(
    val score: Double? = null,
    val confidence: Double? = null,
    val sampleSize: Int? = null,
    val completionRate: Double? = null
)
