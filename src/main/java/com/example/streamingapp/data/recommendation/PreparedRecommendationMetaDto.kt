/*
 * Holds the metadata block of a prepared recommendation response as read by Gson; every field is
 * nullable, so an absent key stays null.
 */
package com.example.streamingapp.data.recommendation

import com.google.gson.annotations.SerializedName

/**
 * Annotated fields accept either camelCase or snake_case keys through alternate names, while the
 * unannotated ones bind only to keys spelled exactly like the property.
 */
data class PreparedRecommendationMetaDto(
    @SerializedName("generationId", alternate = ["generation_id"]) val generationId: String? = null,
    @SerializedName("snapshotVersion", alternate = ["snapshot_version"]) val snapshotVersion: String? = null,
    @SerializedName("snapshotScope", alternate = ["snapshot_scope"]) val snapshotScope: String? = null,
    @SerializedName("dataSource", alternate = ["data_source"]) val dataSource: String? = null,
    val strategy: String? = null,
    @SerializedName("policyVersion", alternate = ["policy_version"]) val policyVersion: String? = null,
    val output: String? = null,
    val fallback: String? = null,
    val similarityMode: String? = null,
    val pagination: SimilarTitlesPaginationDto? = null,
    @SerializedName("requestTimeComputation", alternate = ["request_time_computation"]) val requestTimeComputation: Boolean? = null
)
