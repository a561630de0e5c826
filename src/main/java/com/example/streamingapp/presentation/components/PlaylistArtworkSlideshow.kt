/*
 * Shows a playlist's posters as a crossfading slideshow sized to its layout slot. The poster URLs
 * are cleaned, the slot is measured to pick a decode size, and a lifecycle-bound coroutine loads
 * the first poster. It then swaps in a prefetched next poster every 6.5 seconds. The shown poster
 * is one state value that AnimatedContent fades between, and null shows a placeholder.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.example.streamingapp.data.connection.ApiConnection
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun RotatingPlaylistArtwork(
    data: PlaylistCardData,
    modifier: Modifier = Modifier,
    running: Boolean = true
) {
    val route by ApiConnection.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val density = LocalDensity.current
    // Trimming, dropping blanks and deduplicating turns [" a ", "", "a"] into ["a"], so a list
    // with a single real poster never rotates.
    val posters = remember(data.posterUrls) {
        data.posterUrls.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
    }

    BoxWithConstraints(modifier = modifier) {
        // Kept between 1 and 720 pixels so an unbounded or zero constraint still gives a valid
        // decode size; 400dp at density 2.5 is 1000px, coerced to 720.
        val targetWidth = with(density) { maxWidth.roundToPx().coerceIn(1, 720) }
        val targetHeight = with(density) { maxHeight.roundToPx().coerceIn(1, 720) }
        // Reset to null when the playlist, posters or slot size change, so a poster decoded for
        // another playlist or size is never kept.
        var current by remember(data.uid, posters, targetWidth, targetHeight) {
            mutableStateOf<PreparedPlaylistPoster?>(null)
        }

        // Any key change cancels and restarts the loop; the route version and origin keys make
        // posters load again after the connection state changes.
        LaunchedEffect(
            data.uid,
            posters,
            lifecycle,
            targetWidth,
            targetHeight,
            running,
            route.version,
            route.origin
        ) {
            if (posters.isEmpty()) return@LaunchedEffect
            // Runs only while STARTED; after a stop and restart the loop begins again at index 0.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Loads a poster scaled to the slot size; null when it can't be loaded.
                suspend fun prepare(url: String): PreparedPlaylistPoster? {
                    return try {
                        val result = context.imageLoader.execute(
                            ImageRequest.Builder(context)
                                .data(url)
                                .size(targetWidth, targetHeight)
                                .build()
                        )
                        (result as? SuccessResult)?.drawable?.toBitmap()?.asImageBitmap()?.let {
                            PreparedPlaylistPoster(url = url, bitmap = it)
                        }
                    } catch (e: CancellationException) {
                        // Rethrown so cancellation still stops the coroutine; every other failure
                        // becomes null.
                        throw e
                    } catch (_: Throwable) {
                        null
                    }
                }

                var index = 0
                // Skips the first load when a poster is already shown, as after returning to
                // STARTED.
                if (current == null) {
                    current = prepare(posters[index])
                }
                // With rotation off or one poster, the first image stays.
                if (!running || posters.size < 2) return@repeatOnLifecycle

                while (isActive) {
                    // With 3 posters the index runs 1, 2, 0, 1 and so on.
                    index = (index + 1) % posters.size
                    // The fetch starts before the delay so decoding overlaps the wait; a null
                    // result keeps the current poster while the index still advances.
                    val upcoming = async { prepare(posters[index]) }
                    delay(6_500)
                    upcoming.await()?.let { current = it }
                }
            }
        }

        // Keyed by URL, so the same poster decoded again does not animate.
        AnimatedContent(
            targetState = current,
            modifier = Modifier.fillMaxSize(),
            transitionSpec = { fadeIn(tween(420)) togetherWith fadeOut(tween(420)) },
            label = "playlist-poster-${data.uid}",
            contentKey = { it?.url }
        ) { artwork ->
            if (artwork != null) {
                Image(
                    bitmap = artwork.bitmap,
                    contentDescription = "تصویر ${data.title}",
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("playlist-artwork-${data.uid}-${artwork.url}"),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Shown while the first poster is loading, after it fails, or when there are no
                // posters.
                MovieBoxImage(
                    "playlist-empty-${data.uid}",
                    null,
                    Modifier.fillMaxSize()
                )
            }
        }
    }
}
