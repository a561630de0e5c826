/*
 * Holds one entry of a recommended playlist: titles, poster, release year, a nested content
 * reference and an attribution, all nullable with null defaults so missing keys stay null.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.google.gson.annotations.SerializedName

data class SimilarTastePlaylistItemDto(
    @SerializedName("title") val title: String? = null,
    @SerializedName("persianTitle") val persianTitle: String? = null,
    @SerializedName("posterUrl") val posterUrl: String? = null,
    @SerializedName("releaseYear") val releaseYear: Int? = null,
    @SerializedName("content") val content: SimilarTasteContentRefDto? = null,
    @SerializedName("attribution") val attribution: RecommendationAttribution? = null,
)
