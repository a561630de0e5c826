/*
 * Wraps a list of playlist affinity rows with shared recommendation metadata, both nullable.
 */
package com.example.streamingapp.data.recommendation

data class PlaylistAffinityResponse(
    val items: List<PlaylistAffinityDto>? = null,
    val meta: PreparedRecommendationMetaDto? = null,
)
