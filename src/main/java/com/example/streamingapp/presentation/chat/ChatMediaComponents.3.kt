/*
 * Renders a chat voice message as a play/pause button, a waveform that fills as playback advances,
 * and a time label, and plays the audio through an ExoPlayer built on first use.
 * VoiceMessageBubble resolves the message's voice URI to a playback source once. It keeps
 * isPlaying, position and playbackFailed as Compose state written by the player listener, a
 * polling effect and the click handler. The polling effect feeds position into the waveform and
 * label, and a disposal effect releases the player. PlaybackIcon draws the button glyph from
 * isPlaying.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.data.connection.routedMediaSourceFactory
import com.example.streamingapp.domain.model.chat.ChatMessage
import kotlinx.coroutines.delay

@Composable
fun VoiceMessageBubble(
    message: ChatMessage,
    palette: ChatBubblePalette = telegramChatPalette(message.isMine),
) {
    val context = LocalContext.current
    val voiceUri = message.voiceUri
    val playbackSource = remember(voiceUri) {
        when {
            voiceUri == null -> null
            voiceUri.startsWith("voice://") -> {
                VoiceRecordingController.resolveLocalReference(context, voiceUri)?.let { VoicePlaybackSource(it, false) }
            }

            voiceUri.startsWith("content://") || voiceUri.startsWith("file:") -> {
                VoicePlaybackSource(voiceUri, false)
            }

            else -> resolveRemoteVoicePlaybackSource(
                ApiConnection.destination(voiceUri),
                ApiConnection.apiBaseUrl(),
            )
        }
    }

    val messageId = message.publicUid
    // These states are keyed on publicUid, so when the message changes the bubble starts again
    // with no player, not playing, position zero and no error shown.
    var player by remember(messageId) { mutableStateOf<ExoPlayer?>(null) }
    var isPlaying by remember(messageId) { mutableStateOf(false) }
    var position by remember(messageId) { mutableLongStateOf(0L) }
    var playbackFailed by remember(messageId) { mutableStateOf(false) }
    // A missing duration counts as zero, which pins progress at 0 and makes the label format a
    // zero duration.
    val durationMs = message.voiceDurationMs ?: 0L

    // Releases the player when the bubble leaves composition. The delegated read sees whichever
    // player the click handler last stored, and setting it to null keeps the released instance
    // from being picked up again.
    DisposableEffect(Unit) {
        onDispose {
            player?.release()
            player = null
        }
    }

    // Polls the playback position while the voice message is playing.
    LaunchedEffect(player, isPlaying) {
        // The effect restarts whenever player or isPlaying changes, so setting isPlaying to true
        // in the click handler starts the loop. It samples every 250 ms, about four times a
        // second, and ends itself once playback is paused, has ended or the player is gone.
        while (isPlaying) {
            position = player?.currentPosition ?: 0L
            val activePlayer = player
            if (activePlayer == null || !activePlayer.playWhenReady || activePlayer.playbackState == Player.STATE_ENDED) {
                isPlaying = false
            }
            delay(250L)
        }
    }

    // Forces left-to-right so that, under a right-to-left layout, the button stays before the
    // waveform and the waveform fills from left to right as the position advances.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            modifier = Modifier
                .widthIn(min = 220.dp, max = 280.dp)
                .heightIn(min = 54.dp)
                .semantics {
                    // The accessibility description carries the total duration, not the current
                    // position.
                    contentDescription = "پیام صوتی ${formatChatDuration(durationMs)}"
                }
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            IconButton(
                onClick = {
                    playbackFailed = false
                    val currentPlayer = player ?: run {
                        // Not null here, because the button is enabled only when playbackSource is
                        // not null.
                        val source = playbackSource!!
                        // Only sources that require authorization get a Bearer header, and only
                        // when the stored token is non-blank. Otherwise the media source factory
                        // receives an empty map.
                        val headers = if (source.requiresAuthorization) {
                            AuthStore(context).token
                                ?.takeIf(String::isNotBlank)
                                ?.let { token -> mapOf("Authorization" to "Bearer $token") }
                                .orEmpty()
                        } else {
                            emptyMap()
                        }
                        // The player is built on the first tap, not during composition, so bubbles
                        // that are never played hold no player.
                        ExoPlayer.Builder(context)
                            .setMediaSourceFactory(routedMediaSourceFactory(context, headers))
                            .build()
                            .also { createdPlayer ->
                                createdPlayer.addListener(
                                    object : Player.Listener {
                                        // The listener keeps Compose state in line with the
                                        // player: isPlaying follows the player, reaching the end
                                        // clears it, and an error clears it and shows the retry
                                        // text.
                                        override fun onIsPlayingChanged(playing: Boolean) {
                                            isPlaying = playing
                                        }

                                        override fun onPlaybackStateChanged(playbackState: Int) {
                                            if (playbackState == Player.STATE_ENDED) {
                                                isPlaying = false
                                            }
                                        }

                                        override fun onPlayerError(error: PlaybackException) {
                                            isPlaying = false
                                            playbackFailed = true
                                        }
                                    }
                                )
                                createdPlayer.setMediaItem(MediaItem.fromUri(source.uri))
                                createdPlayer.prepare()
                                // Stored so that later taps reuse this instance and the disposal
                                // effect can release it.
                                player = createdPlayer
                            }
                    }
                    if (currentPlayer.playWhenReady) {
                        currentPlayer.pause()
                    } else {
                        // After the end, playing again restarts from zero. position is reset at
                        // once so the waveform and label clear before the next poll.
                        if (currentPlayer.playbackState == Player.STATE_ENDED) {
                            currentPlayer.seekTo(0L)
                            position = 0L
                        }
                        currentPlayer.play()
                    }
                    isPlaying = currentPlayer.playWhenReady
                },
                modifier = Modifier
                    .size(48.dp)
                    .testTag("chat_voice_play_${message.publicUid}"),
                enabled = playbackSource != null,
                colors = IconButtonDefaults.iconButtonColors(
                    containerColor = palette.accent,
                    contentColor = palette.background,
                    disabledContainerColor = palette.accent.copy(alpha = 0.6f),
                    disabledContentColor = palette.background,
                ),
            ) {
                PlaybackIcon(isPlaying = isPlaying)
            }

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val waveform = remember(message.voiceWaveform) {
                    normalizedVoiceWaveform(message.voiceWaveform)
                }
                // Worked example: 3000 ms into a 12000 ms message gives 0.25. Positions past the
                // stated duration are clamped to 1.
                val progress = if (durationMs <= 0L) {
                    0f
                } else {
                    (position.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
                }
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(26.dp)
                        .testTag("chat_voice_waveform_${message.publicUid}"),
                ) {
                    // Without waveform samples, a flat faded midline is drawn instead of bars.
                    if (waveform.isEmpty()) {
                        drawLine(
                            color = palette.accent.copy(alpha = 0.35f),
                            start = Offset(0f, size.height / 2f),
                            end = Offset(size.width, size.height / 2f),
                            strokeWidth = 2.dp.toPx(),
                            cap = StrokeCap.Round,
                        )
                    } else {
                        // Each sample gets an equal slot with its bar centered in it. For a 200 px
                        // canvas and 40 samples, step is 5 px and the bars sit at 2.5, 7.5 and so
                        // on.
                        val step = size.width / waveform.size.toFloat()
                        waveform.forEachIndexed { index, value ->
                            val x = (index.toFloat() + 0.5f) * step
                            // A value of 1 spans the full canvas height. The 2 dp floor keeps
                            // near-zero samples visible.
                            val barHeight = (value * size.height).coerceAtLeast(2.dp.toPx())
                            // A bar is filled when its center fraction is at or below progress.
                            // With 8 bars and progress 0.25, bar 1 (center 0.1875) is filled and
                            // bar 2 (0.3125) is faded.
                            val color = if ((index.toFloat() + 0.5f) / waveform.size.toFloat() <= progress) {
                                palette.accent
                            } else {
                                palette.accent.copy(alpha = 0.35f)
                            }
                            drawLine(
                                color = color,
                                start = Offset(x, (size.height - barHeight) / 2f),
                                end = Offset(x, (size.height + barHeight) / 2f),
                                strokeWidth = minOf(3.dp.toPx(), step * 0.65f),
                                cap = StrokeCap.Round,
                            )
                        }
                    }
                }
                // Shows the running position while playing or once playback has advanced, and the
                // total duration before the first play.
                Text(
                    text = formatChatDuration(
                        if (isPlaying || position > 0L) position else durationMs,
                    ),
                    color = palette.accent,
                    style = MaterialTheme.typography.labelSmall,
                )
                // playbackFailed is cleared at the start of the next tap, so this text disappears
                // as soon as the user retries.
                if (playbackFailed) {
                    Text(
                        text = "پخش ویس ممکن نشد؛ دوباره تلاش کنید",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

@Composable
private fun PlaybackIcon(isPlaying: Boolean) {
    // Reads the content color that IconButton provides, which here is palette.background.
    val color = LocalContentColor.current
    Canvas(
        modifier = Modifier.size(26.dp),
    ) {
        // Pause glyph: two 5 dp rounded bars starting at 26% and 58% of the width, each spanning
        // 64% of the height from 18% down.
        if (isPlaying) {
            val barWidth = 5.dp.toPx()
            drawRoundRect(
                color = color,
                topLeft = Offset(size.width * 0.26f, size.height * 0.18f),
                size = Size(barWidth, size.height * 0.64f),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(barWidth * 0.5f),
            )
            drawRoundRect(
                color = color,
                topLeft = Offset(size.width * 0.58f, size.height * 0.18f),
                size = Size(barWidth, size.height * 0.64f),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(barWidth * 0.5f),
            )
        } else {
            // Play glyph: a triangle with its flat side at 30% of the width and its tip at 82%,
            // centered vertically.
            val path = androidx.compose.ui.graphics.Path().apply {
                moveTo(size.width * 0.30f, size.height * 0.16f)
                lineTo(size.width * 0.30f, size.height * 0.84f)
                lineTo(size.width * 0.82f, size.height * 0.50f)
                close()
            }
            drawPath(path = path, color = color)
        }
    }
}
