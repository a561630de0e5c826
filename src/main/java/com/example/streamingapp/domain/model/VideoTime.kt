/*
 * Immutable playback record: current and last positions, duration, watched flag, update stamp.
 */
package com.example.streamingapp.domain.model

data class VideoTime(
    val currentTimeMs: Long,
    val lastTimeMs:    Long,
    val durationMs:    Long,
    val isWatched:     Boolean,
    val updatedAt:     String
)
