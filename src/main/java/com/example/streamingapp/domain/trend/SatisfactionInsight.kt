/*
 * Carries a satisfaction score, its confidence, sample size and optional completion rate.
 */
package com.example.streamingapp.domain.trend

data class SatisfactionInsight(
    val score: Double,
    val confidence: Double,
    val sampleSize: Int,
    val completionRate: Double?
)
