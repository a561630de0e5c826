/*
 * Pairs one movie with its trend, popularity, interest, satisfaction and evidence data.
 */
package com.example.streamingapp.domain.trend

import com.example.streamingapp.domain.model.Movie

/**
 * Satisfaction and trendQualityScore are nullable; every other field is always set.
 */
data class TrendInsightItem(
    val movie: Movie,
    val trend: TrendMetrics,
    val popularity: PopularityInsight,
    val interestScore: Double,
    val satisfaction: SatisfactionInsight?,
    val trendQualityScore: Double?,
    val evidence: List<TrendEvidence>,
    val window: String,
    val metricVersion: String
)
