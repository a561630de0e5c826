/*
 * Records why and where a title was recommended: the request, the surface, the rank, and the
 * snapshot and policy versions in force.
 */
package com.example.streamingapp.data.recommendation

/**
 * The customTrendId and recipeVersion fields match those on CustomTrendDto, which links an
 * impression to the trend that produced it.
 */
data class CustomTrendAttributionDto(
    val recommendationId: String? = null,
    val requestId: String? = null,
    val surface: String? = null,
    val rank: Int? = null,
    val titleId: String? = null,
    val snapshotVersion: String? = null,
    val policyVersion: String? = null,
    val source: String? = null,
    val reason: String? = null,
    val customTrendId: String? = null,
    val recipeVersion: Int? = null,
)
