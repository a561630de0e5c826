/*
 * Wraps a single integer rating; this class enforces no range on it.
 */
package com.example.streamingapp.data.social

data class PlaylistRatingBody(
    val rating: Int,
)
