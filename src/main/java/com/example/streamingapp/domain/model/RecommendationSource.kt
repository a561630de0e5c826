/*
 * Lists where a recommendation came from; RecommendationItem holds one of these in its nullable
 * source field.
 */
package com.example.streamingapp.domain.model

enum class RecommendationSource {
    COLLABORATIVE_FILTER,
    CONTENT_BASED,
    EDITORIAL,
    TRENDING,
    TASTE_PROFILE,
    CUSTOM_TREND
}
