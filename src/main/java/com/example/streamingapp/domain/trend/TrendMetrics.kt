/*
 * Groups a movie's numeric trend measures; globalRank may be null.
 */
package com.example.streamingapp.domain.trend

data class TrendMetrics(
    val score: Double,
    val velocity: Double,
    val acceleration: Double,
    val baselineLift: Double,
    val globalRank: Int?
)
