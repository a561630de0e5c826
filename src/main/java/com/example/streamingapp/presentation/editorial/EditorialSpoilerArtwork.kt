/*
 * Supplies a composition local for a shared mute flag and a composable that hides spoilers by
 * drawing a blurred poster over a dark backdrop. The poster path is resolved through
 * ApiConnection.destination, then loaded with the SpoilerArtworkBlur transformation and cropped to
 * fill the box.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.request.ImageRequest
import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.presentation.components.BackendAwareAsyncImage

/**
 * Defaults to null, so readers must handle the case where no mute state is provided.
 */
val LocalReelMuteState: ProvidableCompositionLocal<MutableState<Boolean>?> = staticCompositionLocalOf { null }

@Composable
fun EditorialSpoilerArtwork(posterPath: String?, modifier: Modifier = Modifier) {
    Box(modifier.background(Color(0xFF080B14))) {
        val context = LocalContext.current
        // Hardware bitmaps are turned off so the blur transformation can read the poster's pixels.
        val poster = ImageRequest.Builder(context)
            .data(posterPath?.let { ApiConnection.destination(it) })
            .allowHardware(false)
            .transformations(SpoilerArtworkBlur)
            .build()
        BackendAwareAsyncImage(
            model = poster,
            contentDescription = "پیش\u200cنمایش محوشده\u0654 اسپویل",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}
