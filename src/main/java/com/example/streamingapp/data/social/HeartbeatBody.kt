/*
 * Carries a playback position report, with keepAlive false unless set.
 */
package com.example.streamingapp.data.social

data class HeartbeatBody(
    val positionMs: Long,
    val playbackState: String,
    val sequence: Long,
    val keepAlive: Boolean = false,
)
