/*
 * Top-level Gson model pairing prepared title lists with their metadata.
 */
package com.example.streamingapp.data.recommendation

import com.google.gson.annotations.SerializedName

/**
 * Each list is nullable and independent, so callers must handle any of them missing.
 */
data class PreparedRecommendationResponse(
    @SerializedName("items") val items: List<PreparedTitleDto>? = null,
    @SerializedName("meta") val meta: PreparedRecommendationMetaDto? = null,
    @SerializedName("dnaCandidates") val dnaCandidates: List<PreparedTitleDto>? = null,
    @SerializedName("selectedRecommendations") val selectedRecommendations: List<PreparedTitleDto>? = null
)
