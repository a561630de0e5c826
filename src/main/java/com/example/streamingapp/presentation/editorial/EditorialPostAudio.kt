/*
 * Plays an editorial post's audio on loop while the post is active and the screen is at least
 * STARTED. A remembered ExoPlayer is shared by a lifecycle observer and a launched effect. The
 * observer records visibility and pauses as soon as the screen drops below STARTED. The effect
 * reapplies volume and playWhenReady whenever visibility or muting changes.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.example.streamingapp.data.connection.routedMediaSourceFactory
import com.example.streamingapp.data.editorial.EditorialMedia

@Composable
fun EditorialPostAudio(
    media: EditorialMedia?,
    active: Boolean,
    muted: Boolean,
) {
    // Returning before any remember means that when a post turns inactive, the remembered player
    // leaves composition and the DisposableEffect below releases it.
    if (!active || media == null || !media.mime.startsWith("audio/") || media.url.isBlank()) return

    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val visible = remember(lifecycleOwner) {
        mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
    }
    // A change of uid or url builds a fresh player. Muted is not a key, so here it only sets the
    // starting volume (true gives 0f), and later changes come from the LaunchedEffect.
    val player = remember(media.uid, media.url, context) {
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(routedMediaSourceFactory(context))
            .build().apply {
            setAudioAttributes(AudioAttributes.DEFAULT, true)
            setMediaItem(MediaItem.fromUri(media.url))
            repeatMode = Player.REPEAT_MODE_ONE
            volume = if (muted) 0f else 1f
            prepare()
        }
    }
    DisposableEffect(player, lifecycleOwner) {
        val observer = LifecycleEventObserver { _, _ ->
            visible.value = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
            if (!visible.value) player.pause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            player.release()
        }
    }
    LaunchedEffect(player, visible.value, muted) {
        player.volume = if (muted) 0f else 1f
        player.playWhenReady = visible.value
    }
}
