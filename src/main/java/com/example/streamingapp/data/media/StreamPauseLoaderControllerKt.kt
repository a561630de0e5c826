/*
 * Decides whether a pause should release the stream loader: only a user-requested pause with
 * caching while playing enabled, while the player is ready or buffering.
 */
@file:JvmName("StreamPauseLoaderControllerKt")

package com.example.streamingapp.data.media

import androidx.media3.common.Player

fun shouldReleaseStreamLoaderOnPause(
    cacheWhilePlaying: Boolean,
    playWhenReady: Boolean,
    reason: Int,
    playbackState: Int,
): Boolean =
    cacheWhilePlaying &&
        !playWhenReady &&
        reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST &&
        playbackState in setOf(Player.STATE_READY, Player.STATE_BUFFERING)
