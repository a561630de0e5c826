/*
 * Carries one watch-history entry in the JSON shape used by the remote side. Each property is
 * bound by @SerializedName to a key of the same name, and progressMs and totalMs are kept as plain
 * Long values.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the payload leaves null instead of failing.
 * id, the series and episode fields, lastWatchedAt and isCompleted also default to null when built
 * from Kotlin.
 */
data class WatchHistoryDto(

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("movieId")
    val movieId: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("posterUrl")
    val posterUrl: String?,

    @SerializedName("type")
    val type: String?,

    @SerializedName("progressMs")
    val progressMs: Long?,

    @SerializedName("totalMs")
    val totalMs: Long?,

    @SerializedName("seriesId")
    val seriesId: String? = null,

    @SerializedName("seasonNumber")
    val seasonNumber: Int? = null,

    @SerializedName("episodeNumber")
    val episodeNumber: Int? = null,

    @SerializedName("episodeTitle")
    val episodeTitle: String? = null,

    @SerializedName("lastWatchedAt")
    val lastWatchedAt: Long? = null,

    @SerializedName("isCompleted")
    val isCompleted: Boolean? = null
)
