/*
 * Groups five optional numeric measures (score, velocity, acceleration, lift, rank), each
 * defaulting to null.
 */
package com.example.streamingapp.data.recommendation

data class TrendMetricDto(
    val score: Double? = null,
    val velocity: Double? = null,
    val acceleration: Double? = null,
    val baselineLift: Double? = null,
    val globalRank: Int? = null
)
