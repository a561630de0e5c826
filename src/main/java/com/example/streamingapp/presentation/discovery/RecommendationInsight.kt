/*
 * Holds the texts, badge, optional chart data and broad signal labels that describe why an item
 * was recommended.
 */
package com.example.streamingapp.presentation.discovery

data class RecommendationInsight(
    val title: RecommendationInsightText,
    val description: RecommendationInsightText,
    val badgeSemantic: InsightBadgeSemantic,
    val chartType: InsightChartType = InsightChartType.NONE,
    val chartValues: List<Double> = emptyList(),
    val broadSignals: List<RecommendationInsightText> = emptyList(),
)
