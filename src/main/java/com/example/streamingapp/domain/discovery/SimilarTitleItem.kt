/*
 * Pairs a discovery item with a score breakdown; the deprecated explanation still has to be passed
 * in.
 */
package com.example.streamingapp.domain.discovery

data class SimilarTitleItem(
    val item: DiscoveryItem,
    @Deprecated("UI copy is derived from item RecommendationEvidence")
    val explanation: String,
    val scoreBreakdown: SimilarTitleScoreBreakdown = SimilarTitleScoreBreakdown()
)
