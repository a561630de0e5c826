/*
 * Wraps a playlist card whose cover may move. Motion starts only where the cover's location allows
 * it; a tap on the top half of the card then pauses or resumes it (playlistTapPausesCover), and
 * that tap goes no further. Other taps reach the card itself. The wrapper's click action, offered
 * to accessibility services, calls onEnlarge.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import com.example.streamingapp.data.editorial.playlistTapPausesCover

@Composable
fun PausablePlaylistCard(
    playlistUid: String,
    autoPlayAllowed: Boolean,
    onEnlarge: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (paused: Boolean) -> Unit,
) {
    var paused by rememberSaveable(playlistUid, autoPlayAllowed) { mutableStateOf(!autoPlayAllowed) }
    Box(
        modifier
            .semantics { onClick { onEnlarge(); true } }
            .pointerInput(playlistUid, autoPlayAllowed) {
                if (!autoPlayAllowed) return@pointerInput
                awaitEachGesture {
                    // The Initial pass sees the tap before the card's own click does.
                    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    if (!playlistTapPausesCover(down.position.y, size.height.toFloat())) return@awaitEachGesture
                    val up = waitForUpOrCancellation(PointerEventPass.Initial) ?: return@awaitEachGesture
                    up.consume()
                    paused = !paused
                }
            },
    ) { content(paused) }
}
