/*
 * Carries one watch-history entry to the server as JSON. Gson writes each property under the key
 * given in its SerializedName annotation, so a Kotlin property can be renamed without changing the
 * wire format.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The series, season and episode fields default to null, so a movie entry can leave them unset.
 * progressMs and totalMs are separate values, and isCompleted is sent as its own flag.
 */
data class HistoryRequest(
    @SerializedName("movieId") val movieId: String,
    @SerializedName("title") val title: String,
    @SerializedName("posterUrl") val posterUrl: String?,
    @SerializedName("type") val type: String,
    @SerializedName("lastWatchedAt") val lastWatchedAt: Long,
    @SerializedName("progressMs") val progressMs: Long,
    @SerializedName("totalMs") val totalMs: Long,
    @SerializedName("isCompleted") val isCompleted: Boolean,
    @SerializedName("seriesId") val seriesId: String? = null,
    @SerializedName("seasonId") val seasonId: String? = null,
    @SerializedName("episodeId") val episodeId: String? = null,
    @SerializedName("seasonNumber") val seasonNumber: Int? = null,
    @SerializedName("episodeNumber") val episodeNumber: Int? = null,
    @SerializedName("episodeTitle") val episodeTitle: String? = null
)
