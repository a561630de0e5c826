/*
 * Holds a title pair read from the JSON keys originalTitle and persianTitle; either may be null.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class NamedMetadataDto(
    @SerializedName("originalTitle")
    val originalTitle: String?,
    @SerializedName("persianTitle")
    val persianTitle: String?
)
