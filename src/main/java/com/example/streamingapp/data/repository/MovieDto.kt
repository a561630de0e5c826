/*
 * Gson model for one movie listing row, mapping snake_case JSON keys onto camelCase properties.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Absent keys fall back to empty strings, zero numbers and type "movie"; is_featured is read as an
 * Int, so a numeric flag parses but a JSON boolean does not, and no alternate key names are
 * declared.
 */
internal data class MovieDto(
    val id: String = "",
    val type: String = "movie",
    val title: String = "",
    val description: String = "",
    val thumbnail: String = "",
    @SerializedName(value = "poster_url") val posterUrl: String = "",
    @SerializedName(value = "backdrop_url") val backdropUrl: String = "",
    @SerializedName(value = "video_url") val videoUrl: String = "",
    @SerializedName(value = "category_id") val categoryId: String = "",
    val duration: Int = 0,
    @SerializedName(value = "release_year") val releaseYear: Int = 0,
    @SerializedName(value = "imdb_rating") val imdbRating: Double = 0.0,
    @SerializedName(value = "age_rating") val ageRating: String = "",
    @SerializedName(value = "is_featured") val isFeatured: Int = 0,
    @SerializedName(value = "popularity_score") val popularityScore: Int = 0
)
