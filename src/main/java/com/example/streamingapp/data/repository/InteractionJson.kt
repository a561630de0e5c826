/*
 * Holds one user's stored state for a video, defaulting to score NONE with all flags off.
 */
package com.example.streamingapp.data.repository

internal data class InteractionJson(
    val score: String = "NONE",
    val isBookmarked: Boolean = false,
    val isReported: Boolean = false,
    val willBeNotified: Boolean = false,
    val videoTime: VideoTimeJson? = null
)
