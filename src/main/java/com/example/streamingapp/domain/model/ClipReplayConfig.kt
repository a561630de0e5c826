/*
 * Holds a movie's clip start and end plus before and after durations, all in milliseconds.
 */
package com.example.streamingapp.domain.model

data class ClipReplayConfig(
    val movieId: String,
    val startMs: Long,
    val endMs: Long,
    val beforeMs: Long,
    val afterMs: Long
)
