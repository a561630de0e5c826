/*
 * Draws a movie artwork tile: a gradient placeholder chosen by key, with an icon and title
 * initials, and a Coil image drawn over it for remote and local-resource sources.
 * `MovieBoxImageSource.resolve` turns the remote URL, local path and stable key into a source, and
 * `coilModel` maps that source to a loadable string. The source is resolved again whenever
 * `ApiConnection` reports a new version or origin. A loading flag, reset for each source and
 * updated by Coil's callbacks, shows a spinner above everything.
 */
package com.example.streamingapp.presentation.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.presentation.performance.LocalMotionPolicy

// Maps the source to a model Coil can load; sources without an image give null.
fun MovieBoxImageSource.coilModel(context: Context): String? {
    return when (this) {
        is MovieBoxImageSource.Remote -> url
        is MovieBoxImageSource.LocalResource -> when {
            uri.startsWith("asset://") ->
                "file:///android_asset/" + uri.removePrefix("asset://")
            uri.startsWith("drawable://") ->
                "android.resource://${context.packageName}/drawable/" + uri.removePrefix("drawable://")
            else -> uri
        }
        else -> null
    }
}

@Composable
fun MovieBoxImage(
    stableKey: String,
    title: String?,
    modifier: Modifier = Modifier,
    remoteUrl: String? = null,
    localPath: String? = null,
    scale: ContentScale = ContentScale.Crop,
    crossfade: Boolean = false,
    onError: () -> Unit = {},
    hidePlaceholder: Boolean = false
) {
    val context = LocalContext.current
    val motionPolicy = LocalMotionPolicy.current
    // Lets the image's error lambda always call the latest `onError` without rebuilding the image
    // model.
    val currentOnError by rememberUpdatedState(onError)
    val connection by ApiConnection.state.collectAsStateWithLifecycle()
    // Re-resolve whenever the API origin changes so remote URLs follow it.
    val source = remember(remoteUrl, localPath, stableKey, connection.version, connection.origin) {
        MovieBoxImageSource.resolve(localPath, remoteUrl, stableKey)
    }
    // Keyed on `source`, so a new source resets the flag; only remote sources start with the
    // spinner shown, though `onLoading` can still turn it on for local resources.
    var isLoading by remember(source) { mutableStateOf(source is MovieBoxImageSource.Remote) }

    // Key that picks the placeholder gradient colours.
    val fallbackKey = when (source) {
        is MovieBoxImageSource.LocalResource -> source.uri
        is MovieBoxImageSource.LocalMock -> source.key
        is MovieBoxImageSource.Fallback -> source.stableKey
        is MovieBoxImageSource.Remote -> stableKey
    }
    // A null brush means the box is painted black and no gradient is built; the same flag also
    // skips the icon and initials below.
    val fallbackBrush = remember(fallbackKey, hidePlaceholder) {
        if (hidePlaceholder) {
            null
        } else {
            Brush.linearGradient(
                colors = MovieBoxImageSource.fallbackColors(fallbackKey)
            )
        }
    }

    Box(
        modifier = modifier
            .then(if (fallbackBrush == null) Modifier.background(Color.Black) else Modifier.background(fallbackBrush))
            .semantics {
                // With a null title the box gets no label; the icon and image pass a null
                // description, so only the box carries one.
                if (title != null) {
                    contentDescription = title
                }
            },
        contentAlignment = Alignment.Center
    ) {
        if (!hidePlaceholder) {
            Icon(
                imageVector = Icons.Outlined.Movie,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(0.35f),
                tint = Color.White.copy(alpha = 0.28f)
            )

            // Surrounding spaces are trimmed before taking two characters, e.g. " matrix " gives
            // "MA"; a null or blank title gives empty text.
            val initials = (title ?: "").trim().take(2).uppercase()
            Text(
                text = initials,
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }

        // LocalMock and Fallback sources draw only the placeholder, because `coilModel` returns
        // null for them.
        val remoteOrLocal = source is MovieBoxImageSource.Remote || source is MovieBoxImageSource.LocalResource
        if (remoteOrLocal) {
            val baseModel = source.coilModel(context)
            val model = remember(baseModel, crossfade, motionPolicy) {
                // Without crossfade, or when the motion policy disables motion, Coil gets the
                // plain string model.
                if (!crossfade || !motionPolicy.motionEnabled) {
                    baseModel
                } else {
                    ImageRequest.Builder(context)
                        .data(baseModel)
                        .crossfade((220 * motionPolicy.durationScale).toInt().coerceAtLeast(1))
                        .build()
                }
            }
            AsyncImage(
                model = model,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                onLoading = { isLoading = true },
                onSuccess = { isLoading = false },
                onError = {
                    isLoading = false
                    currentOnError()
                },
                contentScale = scale
            )
        }

        // The spinner is drawn last, so it sits above both the placeholder and the image.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        }
    }
}
