/*
 * Bundles optional trend metrics, evidence and labels; every field defaults to null, so parts
 * absent from the data simply stay null.
 */
package com.example.streamingapp.data.recommendation

data class TrendAnalyticsDto(
    val trend: TrendMetricDto? = null,
    val popularity: TrendPopularityDto? = null,
    val interest: TrendInterestDto? = null,
    val satisfaction: TrendSatisfactionDto? = null,
    val confidence: TrendConfidenceDto? = null,
    val trendQuality: TrendScoreDto? = null,
    val evidence: List<TrendEvidenceDto>? = null,
    val window: String? = null,
    val metricVersion: String? = null
)
