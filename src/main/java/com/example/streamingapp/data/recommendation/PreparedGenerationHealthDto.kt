/*
 * Carries the health fields of a prepared recommendation generation as Gson reads them.
 */
package com.example.streamingapp.data.recommendation

import com.google.gson.annotations.SerializedName

/**
 * Each annotated field takes the camelCase key or its snake_case alternate, so "generation_id" and
 * "generationId" both fill generationId. Status has no annotation.
 */
data class PreparedGenerationHealthDto(
    val status: String? = null,
    @SerializedName("generationId", alternate = ["generation_id"])
    val generationId: String? = null,
    @SerializedName("snapshotVersion", alternate = ["snapshot_version"])
    val snapshotVersion: String? = null,
    @SerializedName("servingRevision", alternate = ["serving_revision"])
    val servingRevision: Long? = null,
    @SerializedName("refreshToken", alternate = ["refresh_token"])
    val refreshToken: String? = null
)
