/*
 * Holds one media asset read from JSON, with defaults for missing keys.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the thumbnail from either thumbnail_url or thumbnailUrl.
 */
internal data class MediaAssetJson(
    val id: String = "",
    val type: String = "IMAGE",
    val url: String = "",
    @SerializedName(value = "thumbnail_url", alternate = ["thumbnailUrl"])
    val thumbnailUrl: String? = null,
    val title: String? = null
)
