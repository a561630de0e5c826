/*
 * One watch-history entry as Gson reads it from the mock watch-history asset.
 */
package com.example.streamingapp.data.repository

internal data class WatchHistoryItemJson(
    val id: String = "",
    val movieId: String = "",
    val title: String = "",
    val posterUrl: String = "",
    val type: String = "MOVIE",
    val seriesId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val episodeTitle: String? = null,
    val lastWatchedAt: Long = 0L,
    val progressMs: Long = 0L,
    val totalMs: Long = 0L,
    val isCompleted: Boolean = false,
)
