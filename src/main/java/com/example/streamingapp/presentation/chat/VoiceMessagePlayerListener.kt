/*
 * Turns any voice-message playback error into UI state: playing is cleared and the failed flag is
 * set, so the controls stop showing pause.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

private class VoiceMessagePlayerListener(
    private val playing: MutableState<Boolean>,
    private val playbackFailed: MutableState<Boolean>,
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        playing.value = false
        playbackFailed.value = true
    }
}
