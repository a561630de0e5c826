/*
 * Carries, as one value of read-only properties, the context a recommendation was shown in:
 * identifiers for the analysed title, recommendation and snapshot, strategy and source labels,
 * trend scope, rank, score, experiment, recipe and reason codes.
 */
package com.example.streamingapp.domain.discovery

/**
 * Every property has a default: the plain strings start empty, rankPosition starts at zero,
 * reasonCodes starts as an empty list, and the optional details start null.
 */
data class RecommendationAttribution(
    val analysisTitleUid: String = "",
    val recommendationId: String = "",
    val snapshotVersion: String = "",
    val strategy: String = "",
    val baseStrategy: String? = null,
    val candidateSource: String? = null,
    val sourceCategory: String? = null,
    val sourceSubtype: String? = null,
    val trendScope: TrendScope? = null,
    val trendScopeKey: String? = null,
    val rankPosition: Int = 0,
    val shownScore: Double? = null,
    val experimentId: String? = null,
    val targetCluster: String? = null,
    val explorationDistance: Double? = null,
    val promotionStage: String? = null,
    val recipeId: String? = null,
    val requestId: String? = null,
    val sectionId: String = "",
    val reasonCodes: List<String> = emptyList(),
    val titleId: String? = null,
    val surface: String? = null,
    val policyVersion: String? = null,
    val source: String? = null,
    val customTrendId: String? = null,
    val recipeVersion: Int? = null
)
