/*
 * Holds the numeric signals behind one recommendation; only the source type code is required.
 */
package com.example.streamingapp.domain.discovery

/**
 * Scores default to null, not zero, so a missing signal stays distinct from a zero score; history
 * defaults to an empty list.
 */
data class RecommendationEvidence(
    val sourceTypeCode: Int,
    val scopeTypeCode: Int? = null,
    val finalScore: Double? = null,
    val familiarityScore: Double? = null,
    val noveltyScore: Double? = null,
    val relevanceScore: Double? = null,
    val contentSimilarityScore: Double? = null,
    val coWatchScore: Double? = null,
    val coDownloadScore: Double? = null,
    val playlistRelationshipScore: Double? = null,
    val similarUserSupportScore: Double? = null,
    val trendVelocity: Double? = null,
    val trendAcceleration: Double? = null,
    val baselineLift: Double? = null,
    val confidence: Double? = null,
    val history: List<Double> = emptyList()
)
