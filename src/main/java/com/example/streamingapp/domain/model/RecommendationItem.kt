/*
 * Pairs a movie with how it is shown as a recommendation: optional reason text, badge, confidence,
 * source and spoiler-free summary, four boolean flags, and an attribution that is null unless
 * supplied.
 */
package com.example.streamingapp.domain.model

import com.example.streamingapp.domain.discovery.RecommendationAttribution

data class RecommendationItem(
    val movie: Movie,
    val reason: String?,
    val badge: String?,
    val confidence: Float?,
    val source: RecommendationSource?,
    val spoilerFreeSummary: SpoilerFreeReviewSummary?,
    val isNew: Boolean,
    val isTrending: Boolean,
    val isTasteShaping: Boolean,
    val isUnderratedForYou: Boolean,
    val attribution: RecommendationAttribution? = null
)
