/*
 * Pairs a recommendation attribution with an optional semantic reason, which defaults to null.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.domain.discovery.RecommendationAttribution

data class RecommendationNavigationContext(
    val attribution: RecommendationAttribution,
    val semanticReason: String? = null
)
