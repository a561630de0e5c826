/*
 * Holds a playback position as millisecond Long times, a watched flag and an update stamp that may
 * be null.
 */
package com.example.streamingapp.data.remote

data class VideoTimeDto(val currentTimeMs: Long, val lastTimeMs: Long, val durationMs: Long, val isWatched: Boolean, val updatedAt: String?)
