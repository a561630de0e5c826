/*
 * Holds one quality variant's download and stream URLs, byte size and bandwidth, mapped from
 * snake_case JSON keys through Gson.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class QualityDto(
    val quality: String,
    @SerializedName("download_url") val downloadUrl: String,
    @SerializedName("stream_url") val streamUrl: String,
    @SerializedName("size_bytes") val sizeBytes: Long,
    @SerializedName("bandwidth_kbps") val bandwidthKbps: Int
)
