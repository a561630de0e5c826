/*
 * Confidence for a trend: an optional score with its optional sample size.
 */
package com.example.streamingapp.data.recommendation

data class TrendConfidenceDto(
    val score: Double? = null,
    val sampleSize: Int? = null
)
