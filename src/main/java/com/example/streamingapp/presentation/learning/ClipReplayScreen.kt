/*
 * Replays one clip of a title, from startMs to endMs, in a player of its own, and records the
 * replay as a CLIP_REPLAYED event. The clip can be played again or closed.
 */
package com.example.streamingapp.presentation.learning

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.repository.UserEventRepository

/**
 * The screen owns its player outright: one ExoPlayer is built for each clip item and released by
 * the effect below, so nothing outside this composable ever holds or drives it, and the replay
 * event is sent once for each set of movie and clip bounds.
 */
@Composable
fun ClipReplayScreen(
    movieId: String,
    startMs: Long,
    endMs: Long,
    sourceUrl: String,
    eventRepo: UserEventRepository,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // A clip with no positive length plays from startMs to the end of the stream.
    val clipItem = remember(sourceUrl, startMs, endMs) {
        // The start is coerced to at least zero, so a startMs of -500 starts at the beginning of
        // the stream; with startMs 2000 and endMs 1500 no end position is set at all.
        MediaItem.Builder()
            .setUri(sourceUrl)
            .setClippingConfiguration(
                MediaItem.ClippingConfiguration.Builder()
                    .setStartPositionMs(startMs.coerceAtLeast(0L))
                    .apply { if (endMs > startMs) setEndPositionMs(endMs) }
                    .build(),
            )
            .build()
    }
    // Keyed on clipItem, so a new source or new bounds builds a fresh player; playWhenReady is set
    // before prepare, so playback begins as soon as the media is ready, with no separate play
    // call.
    val player = remember(clipItem) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(clipItem)
            playWhenReady = true
            prepare()
        }
    }
    // Keyed on the same player, so when clipItem changes the previous player is released as the
    // new one takes its place, and the last one is released when the screen leaves composition.
    DisposableEffect(player) { onDispose { player.release() } }
    // Keyed on the clip's identity and not on the player, so recompositions send no second event;
    // runCatching keeps a failing track call from reaching the screen.
    LaunchedEffect(movieId, startMs, endMs) {
        runCatching {
            eventRepo.track(
                UserEvent(
                    type = UserEventType.CLIP_REPLAYED,
                    movieId = movieId,
                    metadata = mapOf("startMs" to startMs.toString(), "endMs" to endMs.toString()),
                )
            )
        }
    }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The factory attaches the player once; update reattaches only when the view holds a
        // different instance, as after clipItem changes.
        AndroidView(
            factory = { PlayerView(it).apply { this.player = player } },
            modifier = Modifier.fillMaxSize(),
            update = { if (it.player !== player) it.player = player },
        )
        Row(Modifier.align(Alignment.TopStart).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            IconButton(onClick = onClose) { Icon(Icons.Default.Close, "بستن", tint = Color.White) }
            // Seeking to zero in a clipped item returns to the clip's start, not to the start of
            // the stream.
            IconButton(onClick = {
                player.seekTo(0L)
                player.play()
            }) { Icon(Icons.Default.Replay, "پخش دوباره", tint = Color.White) }
        }
    }
}
