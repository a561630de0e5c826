package com.example.streamingapp.domain.discovery

/**
 * Lightweight transparency metadata for why a similar title was returned.
 */
data class SimilarTitleScoreBreakdown(
    val contentSimilarity: Double? = null,
    val coWatch: Double? = null,
    val coDownload: Double? = null,
    val playlistRelationship: Double? = null,
    val genericMergedScore: Double? = null,
    val userProfileAdjustment: Double? = null,
    val negativePreferenceAdjustment: Double? = null,
    val similarUserSupport: Double? = null,
    val finalPersonalizedScore: Double? = null
)
