/*
 * Describes one playback update: a sequence, a position in milliseconds and a state string, with
 * optional fields that default to null.
 */
package com.example.streamingapp.data.chat

data class PlaybackUpdateBody(
    val sequence: Long,
    val positionMs: Long,
    val playbackState: String,
    val syncReady: Boolean? = null,
    val sessionPublicUid: String? = null,
    val controlScope: String? = null,
    val clientCommandUid: String? = null,
)
