/*
 * Carries the current position and the total watched time, both in milliseconds as Long values.
 */
package com.example.streamingapp.data.remote

data class VideoTimeRequest(val currentMs: Long, val totalWatchedMs: Long)
