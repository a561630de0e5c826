/*
 * Turns domain recommendation evidence into a display insight. Title and badge depend only on the
 * source type code. The description also weighs score strength and score presence. Broad signals
 * list which score families have any data at all. map depends only on its input and the object
 * keeps no state.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.RecommendationEvidence

object RecommendationInsightMapper {
    fun map(evidence: RecommendationEvidence): RecommendationInsight {
        val sourceTypeCode = evidence.sourceTypeCode
        // Only codes 5 and 6 get their own titles, and every other code, unknown ones included,
        // gets the personalized title.
        val title = when (sourceTypeCode) {
            5 -> RecommendationInsightText.TREND_TITLE
            6 -> RecommendationInsightText.DISCOVERY_TITLE
            else -> RecommendationInsightText.PERSONALIZED_TITLE
        }
        // Branches are tried top to bottom, so strong scores outrank the source type; code 2 with
        // coWatchScore 0.8 gets CO_WATCH, not SIMILAR_USERS.
        val description = when {
            evidence.coWatchScore.isStrong() -> RecommendationInsightText.CO_WATCH
            evidence.contentSimilarityScore.isStrong() -> RecommendationInsightText.CONTENT_SIMILARITY
            sourceTypeCode == 2 -> RecommendationInsightText.SIMILAR_USERS
            // A bridge explanation needs all three bridge scores.
            sourceTypeCode == 3 &&
                    listOf(evidence.familiarityScore, evidence.noveltyScore, evidence.relevanceScore).all { it != null } ->
                RecommendationInsightText.BRIDGE
            sourceTypeCode == 4 -> RecommendationInsightText.EMERGING
            sourceTypeCode == 5 && evidence.trendVelocity != null -> RecommendationInsightText.TREND_GROWTH
            // Without a trend velocity, the description reuses the trend title text.
            sourceTypeCode == 5 -> RecommendationInsightText.TREND_TITLE
            sourceTypeCode == 6 -> RecommendationInsightText.DISCOVERY_PICK
            // Source code 3 reaches this branch only when at least one of the three bridge scores
            // is null.
            sourceTypeCode == 3 -> RecommendationInsightText.DISCOVERY_PICK
            else -> RecommendationInsightText.PERSONAL_PATTERN
        }
        // Unknown codes fall back to the personal badge.
        val badgeSemantic = when (sourceTypeCode) {
            2 -> InsightBadgeSemantic.SOCIAL
            3 -> InsightBadgeSemantic.BRIDGE
            4 -> InsightBadgeSemantic.EMERGING
            5 -> InsightBadgeSemantic.TREND
            6 -> InsightBadgeSemantic.DISCOVERY
            else -> InsightBadgeSemantic.PERSONAL
        }
        // No chart data is built here, so every insight carries chart type NONE and an empty list.
        val chartValues = emptyList<Double>()
        // Signals depend on a score being present, not on its strength, so a coWatchScore of 0.1
        // still adds SIMILAR_USERS.
        val broadSignals = buildList {
            if (evidence.contentSimilarityScore != null) add(RecommendationInsightText.CONTENT_SIMILARITY)
            if (evidence.coWatchScore != null || evidence.similarUserSupportScore != null) add(RecommendationInsightText.SIMILAR_USERS)
        }
        return RecommendationInsight(title, description, badgeSemantic, InsightChartType.NONE, chartValues, broadSignals)
    }

    /**
     * Null never counts as strong; 0.65 qualifies and 0.64 does not.
     */
    private fun Double?.isStrong(): Boolean = this != null && this >= 0.65
}
