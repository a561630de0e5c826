/*
 * Carries the viewing session id posted with a playlist view.
 */
package com.example.streamingapp.data.social

data class PlaylistViewBody(
    val sessionId: String,
)
