/*
 * Carries a title record parsed from JSON by Gson; every field has a default, so absent keys yield
 * empty strings, "movie" or null.
 */
package com.example.streamingapp.data.home

import com.google.gson.annotations.SerializedName

data class HomeHeroTitle(
    val id: String = "",
    val type: String = "movie",
    val title: String = "",
    @SerializedName(value = "posterUrl", alternate = ["poster_url"])
    val posterUrl: String? = null,
    @SerializedName(value = "backdropUrl", alternate = ["backdrop_url"])
    val backdropUrl: String? = null,
    @SerializedName(value = "releaseYear", alternate = ["release_year"])
    val releaseYear: Int? = null,
    val category: String? = null,
    val overview: String? = null,
    val description: String? = null,
    @SerializedName(value = "persianTitle", alternate = ["persian_title"])
    val persianTitle: String? = null,
)
