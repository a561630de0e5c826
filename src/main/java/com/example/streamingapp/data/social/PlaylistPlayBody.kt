/*
 * Pairs a required title uid with a session id that defaults to null.
 */
package com.example.streamingapp.data.social

data class PlaylistPlayBody(
    val titleUid: String,
    val sessionId: String? = null,
)
