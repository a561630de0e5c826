/*
 * Gson model for a genre that accepts either snake_case or camelCase title keys.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so fields missing from the JSON keep these values.
 */
internal data class GenreJson(
    val id: String = "",
    @SerializedName(value = "original_title", alternate = ["originalTitle"]) val originalTitle: String = "",
    @SerializedName(value = "persian_title", alternate = ["persianTitle"]) val persianTitle: String = "",
    val slug: String? = null
)
