/*
 * Gson model for a movie details payload: people grouped by role, media assets, streaming and
 * subtitle URLs, an optional collection and genre-based recommendations.
 */
package com.example.streamingapp.data.repository

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson builds it through the no-argument constructor and absent
 * keys keep empty lists or default objects; the alternate names accept snake_case or camelCase
 * keys, and similar_by_genre stays as raw JsonElement items.
 */
internal data class MovieDetailsJson(
    val countries: List<CountryJson> = emptyList(),
    val genres: List<GenreJson> = emptyList(),
    val cast: List<PersonRoleJson> = emptyList(),
    val directors: List<PersonRoleJson> = emptyList(),
    val writers: List<PersonRoleJson> = emptyList(),
    val producers: List<PersonRoleJson> = emptyList(),
    val composers: List<PersonRoleJson> = emptyList(),
    val cinematographers: List<PersonRoleJson> = emptyList(),
    val images: List<MediaAssetJson> = emptyList(),
    val trailers: List<MediaAssetJson> = emptyList(),
    @SerializedName(value = "streaming_urls", alternate = ["streamingUrls"])
    val streamingUrls: StreamingUrlsJson = StreamingUrlsJson(),
    @SerializedName(value = "subtitle_urls", alternate = ["subtitleUrls"])
    val subtitleUrls: SubtitleUrlsJson = SubtitleUrlsJson(),
    val collection: MovieCollectionJson? = null,
    @SerializedName(value = "similar_by_genre", alternate = ["similarByGenre"])
    val similarByGenre: List<JsonElement> = emptyList()
)
