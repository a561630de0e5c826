/*
 * Maps one trend title from JSON, accepting both camelCase and snake_case keys so either payload
 * style fills the same fields; every field defaults to null.
 */
package com.example.streamingapp.data.recommendation

import com.google.gson.annotations.SerializedName

data class TrendInsightTitleDto(
    @SerializedName(value = "id", alternate = ["public_uid", "publicUid"])
    val publicUid: String? = null,
    val type: String? = null,
    val title: String? = null,
    val description: String? = null,
    @SerializedName(value = "persianTitle", alternate = ["persian_title"]) val persianTitle: String? = null,
    @SerializedName(value = "thumbnailUrl", alternate = ["thumbnail_url"]) val thumbnailUrl: String? = null,
    @SerializedName(value = "posterUrl", alternate = ["poster_url"]) val posterUrl: String? = null,
    @SerializedName(value = "backdropUrl", alternate = ["backdrop_url"]) val backdropUrl: String? = null,
    @SerializedName(value = "releaseYear", alternate = ["release_year"]) val releaseYear: Int? = null,
    @SerializedName(value = "imdbRating", alternate = ["imdb_rating"]) val imdbRating: Double? = null,
    @SerializedName(value = "runtimeMinutes", alternate = ["runtime_minutes"]) val runtimeMinutes: Int? = null,
    @SerializedName(value = "ageRating", alternate = ["age_rating"]) val ageRating: String? = null,
    val analytics: TrendAnalyticsDto? = null,
)
