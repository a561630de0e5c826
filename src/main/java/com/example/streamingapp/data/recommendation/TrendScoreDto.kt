/*
 * Wraps a single nullable Double score that defaults to null when omitted.
 */
package com.example.streamingapp.data.recommendation

data class TrendScoreDto(
    val score: Double? = null
)
