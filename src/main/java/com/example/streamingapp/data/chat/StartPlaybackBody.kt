/*
 * Request body for starting chat playback; by default it resumes at zero, prepares playback and
 * uses sync protocol 2.
 */
package com.example.streamingapp.data.chat

data class StartPlaybackBody(
    val chatMoviePublicUid: String,
    val clientRequestUid: String,
    val resumePositionMs: Long = 0L,
    val preparePlayback: Boolean = true,
    val syncProtocolVersion: Int = 2
)
