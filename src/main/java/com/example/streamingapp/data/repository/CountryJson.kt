/*
 * Holds a country record read from JSON, with an id and two titles.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Each title key is accepted in snake_case or camelCase, and a missing key leaves an empty string.
 */
internal data class CountryJson(
    val id: String = "",
    @SerializedName("original_title", alternate = ["originalTitle"])
    val originalTitle: String = "",
    @SerializedName("persian_title", alternate = ["persianTitle"])
    val persianTitle: String = "",
)
