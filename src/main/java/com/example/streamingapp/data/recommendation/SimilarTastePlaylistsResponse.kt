/*
 * Wraps the returned playlists and their meta block; either stays null when the JSON omits it.
 */
package com.example.streamingapp.data.recommendation

import com.google.gson.annotations.SerializedName

data class SimilarTastePlaylistsResponse(
    @SerializedName("items") val items: List<SimilarTastePlaylistDto>? = null,
    @SerializedName("meta") val meta: PreparedRecommendationMetaDto? = null,
)
