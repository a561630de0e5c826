/*
 * Pairs trending playlist entries with shared metadata; either may be null.
 */
package com.example.streamingapp.data.recommendation

data class PlaylistTrendingResponse(
    val items: List<PlaylistTrendingDto>? = null,
    val meta: PreparedRecommendationMetaDto? = null
)
