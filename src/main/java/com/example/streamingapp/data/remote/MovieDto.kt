/*
 * Holds one title record read by Gson from a remote JSON payload, with every property nullable so
 * that a missing key leaves null rather than failing the parse. It nests a list of MediaAssetDto
 * entries and carries no logic, so any defaulting or checking is left to the code that reads it.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the name given in SerializedName and also accepts each alternate, so description may
 * arrive as overview and mediaAssets as media_assets. If one payload holds both spellings, the one
 * parsed last wins. Length comes in two units, durationSeconds and runtimeMinutes, and nothing
 * here converts between them, so 5400 seconds and 90 minutes are kept as separate values. The
 * previous and next episodes are each given as an id plus season and episode numbers.
 */
data class MovieDto(
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("description", alternate = ["overview"]) val description: String?,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String?,
    @SerializedName("posterUrl") val posterUrl: String?,
    @SerializedName("backdropUrl") val backdropUrl: String?,
    @SerializedName("categoryId") val categoryId: String?,
    @SerializedName("category") val category: String?,
    @SerializedName("durationSeconds") val durationSeconds: Int?,
    @SerializedName("releaseYear") val releaseYear: Int?,
    @SerializedName("imdbRating") val imdbRating: Double?,
    @SerializedName("ageRating") val ageRating: String?,
    @SerializedName("isFeatured") val isFeatured: Boolean?,
    @SerializedName("popularityScore") val popularityScore: Int?,
    @SerializedName("hasLearningContent") val hasLearningContent: Boolean?,
    @SerializedName("mediaAssets", alternate = ["media_assets"]) val mediaAssets: List<MediaAssetDto>?,
    @SerializedName("originalTitle", alternate = ["original_title"]) val originalTitle: String? = null,
    @SerializedName("persianTitle", alternate = ["persian_title"]) val persianTitle: String? = null,
    @SerializedName("runtimeMinutes") val runtimeMinutes: Int? = null,
    @SerializedName("releaseDate") val releaseDate: String? = null,
    @SerializedName("isReleased") val isReleased: Boolean? = null,
    @SerializedName("imdbId") val imdbId: String? = null,
    @SerializedName("seriesId") val seriesId: String? = null,
    @SerializedName("seasonId") val seasonId: String? = null,
    @SerializedName("seasonNumber") val seasonNumber: Int? = null,
    @SerializedName("episodeNumber") val episodeNumber: Int? = null,
    @SerializedName("episodeTitle") val episodeTitle: String? = null,
    @SerializedName("previousEpisodeId") val previousEpisodeId: String? = null,
    @SerializedName("previousEpisodeSeasonNumber") val previousEpisodeSeasonNumber: Int? = null,
    @SerializedName("previousEpisodeNumber") val previousEpisodeNumber: Int? = null,
    @SerializedName("nextEpisodeId") val nextEpisodeId: String? = null,
    @SerializedName("nextEpisodeSeasonNumber") val nextEpisodeSeasonNumber: Int? = null,
    @SerializedName("nextEpisodeNumber") val nextEpisodeNumber: Int? = null
)
