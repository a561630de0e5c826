/*
 * Describes one prepared title as parsed by Gson from a recommendation payload. Field keys are
 * accepted in both camelCase and snake_case through alternate names, and every field is nullable
 * with a null default, so absent keys never fail parsing. A payload may nest a full title under
 * movie or series, and attribution can arrive either directly or as a separate recommendation
 * object.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.google.gson.annotations.SerializedName

/**
 * When a payload carries several of a field's accepted names (for example id and public_uid), Gson
 * keeps whichever value it reads last. The movie and series fields reuse this same type, so
 * nesting can go any depth the JSON supplies.
 */
data class PreparedTitleDto(@SerializedName(value = "id", alternate = arrayOf("public_uid", "publicUid")) val publicUid: String? = null, val type: String? = null, val title: String? = null, @SerializedName(value = "description", alternate = arrayOf("overview")) val description: String? = null, @SerializedName(value = "persianTitle", alternate = arrayOf("persian_title")) val persianTitle: String? = null, @SerializedName(value = "thumbnailUrl", alternate = arrayOf("thumbnail_url")) val thumbnailUrl: String? = null, @SerializedName(value = "posterUrl", alternate = arrayOf("poster_url")) val posterUrl: String? = null, @SerializedName(value = "backdropUrl", alternate = arrayOf("backdrop_url")) val backdropUrl: String? = null, @SerializedName(value = "hlsUrl", alternate = arrayOf("hls_url")) val hlsUrl: String? = null, @SerializedName(value = "releaseYear", alternate = arrayOf("release_year")) val releaseYear: Int? = null, @SerializedName(value = "imdbRating", alternate = arrayOf("imdb_rating")) val imdbRating: Double? = null, @SerializedName(value = "runtimeMinutes", alternate = arrayOf("runtime_minutes")) val runtimeMinutes: Int? = null, @SerializedName(value = "ageRating", alternate = arrayOf("age_rating")) val ageRating: String? = null, val commentsCount: Int? = null, val popularityScore: Int? = null, val recommendation: PreparedRecommendationAttributionDto? = null, val movie: PreparedTitleDto? = null, val series: PreparedTitleDto? = null, @SerializedName(value = "originalTitle", alternate = arrayOf("original_title")) val originalTitle: String? = null, val attribution: RecommendationAttribution? = null)
