/*
 * Carries one poster thumbnail for a playlist, reading titleUid, posterUrl and imdbRating under
 * camelCase or snake_case keys.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class PlaylistPosterPreviewDto(
    @SerializedName(value = "titleUid", alternate = ["title_uid"])
    val titleUid: String,
    @SerializedName(value = "posterUrl", alternate = ["poster_url"])
    val posterUrl: String = "",
    @SerializedName(value = "imdbRating", alternate = ["imdb_rating"])
    val imdbRating: Double = 0.0,
)
