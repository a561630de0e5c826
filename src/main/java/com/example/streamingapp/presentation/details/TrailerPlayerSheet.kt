/*
 * Plays a trailer stream in a fully expanded bottom sheet and reports when it has really played.
 * One ExoPlayer per URL is shared by the embedded PlayerView and a polling coroutine. The player
 * is released when the URL changes or the sheet leaves composition. The coroutine samples player
 * and lifecycle state until enough playing time adds up, then fires the newest callback once.
 */
package com.example.streamingapp.presentation.details

import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.streamingapp.data.connection.routedMediaSourceFactory
import kotlinx.coroutines.delay

/**
 * Reproductor de trailer en una hoja inferior. Usa ExoPlayer con
 * [routedMediaSourceFactory]. Solo llama a [onPlaybackVerified] cuando el
 * player lleva acumulados 3 s en estado playing con el lifecycle al menos
 * en STARTED.
 */
@OptIn(UnstableApi::class, ExperimentalMaterial3Api::class)
@Composable
fun TrailerPlayerSheet(
    trailerUrl: String,
    onDismiss: () -> Unit,
    onPlaybackVerified: () -> Unit = {},
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Keyed on trailerUrl, so a new URL builds and prepares a new player, and the effect below
    // releases the old one because its key changed.
    val player = remember(trailerUrl) {
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(routedMediaSourceFactory(context))
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(trailerUrl))
                prepare()
                // Playback starts by itself once the source is buffered, with no separate play
                // call.
                playWhenReady = true
            }
    }

    DisposableEffect(player) {
        // The polling effect is keyed on the same instance, so it is cancelled along with the
        // player rather than reading a released one.
        onDispose { player.release() }
    }

    // Lets the coroutine call the newest lambda without restarting the count when the caller
    // passes a new one on recomposition.
    val currentOnPlaybackVerified = rememberUpdatedState(onPlaybackVerified)
    LaunchedEffect(player) {
        val verificationMs = 3_000L
        val pollMs = 500L
        // Counted samples add up across pauses, and samples taken while paused or below STARTED
        // add nothing. Example: four counted polls, a pause, then two more reach 3,000 ms after
        // six samples of 500 ms.
        var continuousPlayingMs = 0L
        while (continuousPlayingMs < verificationMs) {
            delay(pollMs)
            val shouldCount = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
                player.isPlaying
            if (shouldCount) continuousPlayingMs += pollMs
        }
        // Reached only when the loop ends, so a dismissal before then cancels the coroutine and
        // the callback never runs.
        currentOnPlaybackVerified.value.invoke()
    }

    // The caller must remove the sheet from composition in onDismiss for the player to be
    // released.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color.Black,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black)
                .padding(bottom = 32.dp),
        ) {
            // The 16:9 box reserves height before the video size is known, and RESIZE_MODE_FIT
            // letterboxes other ratios inside it.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        this.player = player
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                        )
                    }
                },
                update = { it.player = player },
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f),
            )

            // Declared after the video in the Box, so it draws on top of it.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp),
            ) {
                Icon(Icons.Default.Close, contentDescription = "Cerrar reproductor")
            }
        }
    }
}
