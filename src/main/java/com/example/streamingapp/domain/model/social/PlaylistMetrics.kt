/*
 * Immutable pair of a playlist's view and play counts, both defaulting to zero.
 */
package com.example.streamingapp.domain.model.social

data class PlaylistMetrics(
    val viewsCount: Int = 0,
    val playsCount: Int = 0
)
