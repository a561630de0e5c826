/*
 * Maps one media asset from JSON through Gson field names; every field is nullable.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The last four fields default to null when built from Kotlin code, and subtitleTracks nests
 * catalog subtitle entries for this asset.
 */
data class MediaAssetDto(
    @SerializedName("assetUid") val assetUid: String?,
    @SerializedName("purpose") val purpose: String?,
    @SerializedName("logicalUri") val logicalUri: String?,
    @SerializedName("quality") val quality: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("deliveryType") val deliveryType: String?,
    @SerializedName("fileSize") val fileSize: Long?,
    @SerializedName("container") val container: String? = null,
    @SerializedName("videoCodec") val videoCodec: String? = null,
    @SerializedName("sourceUid") val sourceUid: String? = null,
    @SerializedName("subtitleTracks") val subtitleTracks: List<CatalogSubtitleDto>? = null
)
