/*
 * Describes one subtitle track from JSON; the "default" key maps to isDefault, and both flags are
 * nullable.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class CatalogSubtitleDto(
    val uid: String?,
    val logicalUri: String?,
    val language: String?,
    val label: String?,
    val mimeType: String?,
    @SerializedName("default")
    val isDefault: Boolean? = null,
    val forced: Boolean? = null
)
