/*
 * A stored playback position as Gson reads it from the mock interactions asset.
 */
package com.example.streamingapp.data.repository

internal data class VideoTimeJson(
    val currentTimeMs: Long = 0L,
    val lastTimeMs: Long = 0L,
    val durationMs: Long = 0L,
    val isWatched: Boolean = false,
    val updatedAt: String = "",
)
