/*
 * Maps a catalog option from JSON; persianTitle also reads a "name" key, while title stays
 * separate and optional.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class CatalogOptionDto(
    @SerializedName("id")
    val id: String?,
    @SerializedName(value = "persianTitle", alternate = ["name"])
    val persianTitle: String?,
    @SerializedName("title")
    val title: String? = null
)
