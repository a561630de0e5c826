/*
 * Stops the player when the user pauses with cacheWhilePlaying set, then prepares it again on the
 * next play, remembering in stoppedForPause that it did the stop.
 */
package com.example.streamingapp.data.media

import androidx.media3.common.Player

class StreamPauseLoaderController(
    private val player: Player,
    private val cacheWhilePlaying: Boolean,
) {
    /**
     * Lets a resume call prepare only after this class stopped the player, not after a stop made
     * elsewhere.
     */
    private var stoppedForPause = false

    fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        when {
            shouldReleaseStreamLoaderOnPause(
                cacheWhilePlaying = cacheWhilePlaying,
                playWhenReady = playWhenReady,
                reason = reason,
                playbackState = player.playbackState,
            ) -> {
                stoppedForPause = true
                player.stop()
            }
            // The flag is cleared before prepare, so later play requests do not prepare again.
            playWhenReady && stoppedForPause -> {
                stoppedForPause = false
                player.prepare()
            }
        }
    }
}
