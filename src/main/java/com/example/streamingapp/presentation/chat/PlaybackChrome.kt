/*
 * Builds the bottom overlay of the chat player: a seek slider or a read-only progress bar,
 * followed by an elapsed/total time label. The position state is shared with the caller. During a
 * drag, the slider writes that position and seeks the local player on every step. Only when the
 * drag ends does it hand the final position to seekShared, along with the latest playback-command
 * lambda and the interaction counter. Without a seekable player and timeline permission, the same
 * position is only displayed.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer

import com.example.streamingapp.domain.model.chat.ChatPlaybackState

private class PlaybackChrome(
    private val player: ExoPlayer?,
    private val playback: ChatPlaybackState,
    private val canDriveSharedTimeline: Boolean,
    private val playbackCommandPending: Boolean,
    private val position: MutableLongState,
    private val authoritativePlaying: Boolean,
    private val latestPlaybackCommand: State<(Long, Boolean) -> Unit>,
    private val controlsInteraction: MutableIntState,
) : @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        val player = player
        val playback = playback
        val canDriveSharedTimeline = canDriveSharedTimeline
        val playbackCommandPending = playbackCommandPending
        val position = position
        val controlsInteraction = controlsInteraction
        with(scope) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.45f))
                    .testTag("chat_player_bottom_chrome"),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The slider appears only when a player exists, the media can seek and this user
                // may drive the shared timeline; otherwise progress is read-only.
                if (player != null && playback.canSeek && canDriveSharedTimeline) {
                    // The value is clamped to the duration, so a position past the end, such as
                    // 5000 ms with a 4000 ms duration, draws at 4000. The range uses at least 1
                    // ms, so a zero duration still gives the range 0..1 rather than an empty one.
                    // The slider is disabled while a command is still pending.
                    Slider(
                        value = position.longValue.coerceAtMost(playback.durationMs).toFloat(),
                        // Dragging seeks the local player only; the shared seek is sent when the drag ends
                        onValueChange = {
                            position.longValue = it.toLong()
                            player.seekTo(position.longValue)
                        },
                        modifier = Modifier.padding(horizontal = 10.dp),
                        enabled = !playbackCommandPending,
                        onValueChangeFinished = {
                            playback.seekShared(
                                authoritativePlaying = authoritativePlaying,
                                player = player,
                                latestPlaybackCommand = latestPlaybackCommand,
                                controlsInteraction = controlsInteraction,
                                targetPositionMs = position.longValue,
                            )
                        },
                        track = ComposableSingletonsChatMediaComponents.lambda6,
                        valueRange = 0f..maxOf(playback.durationMs, 1L).toFloat(),
                    )
                } else {
                    // Progress is position over duration, clamped to 0..1; for example, 30000 ms
                    // of 120000 ms gives 0.25.
                    LinearProgressIndicator(
                        progress = {
                            if (playback.durationMs > 0L) {
                                (position.longValue.toFloat() / playback.durationMs).coerceIn(0f, 1f)
                            } else {
                                // A zero or negative duration would divide by zero or flip the
                                // sign, so the bar stays empty.
                                0f
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(2.dp)
                            .testTag("chat_playback_progress_track"),
                    )
                }
                // The label shows the raw position, not the clamped slider value, so the elapsed
                // time can exceed the total.
                Text(
                    text = formatChatDuration(position.longValue) + " / " + formatChatDuration(playback.durationMs),
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                    color = Color.White.copy(alpha = 0.78f),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
