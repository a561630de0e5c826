/*
 * Holds one generated custom trend and its titles. The trend is versioned by snapshot and recipe.
 */
package com.example.streamingapp.data.recommendation

/**
 * generationTime stays a raw string, so no date parsing happens during deserialization.
 */
data class CustomTrendDto(
    val customTrendId: String? = null,
    val trendKey: String? = null,
    val title: String? = null,
    val description: String? = null,
    val snapshotVersion: String? = null,
    val recipeVersion: Int? = null,
    val generationTime: String? = null,
    val items: List<CustomTrendTitleDto>? = null,
)
