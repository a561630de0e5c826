/*
 * Shows a Coil image whose model is re-resolved against the current API origin. The composable
 * collects the origin state and re-runs resolution whenever the model, origin, version, resolver
 * or context changes, then hands the result to AsyncImage. The private resolver rewrites plain
 * strings and String data inside an ImageRequest.
 */
package com.example.streamingapp.presentation.components

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.domain.connection.ApiOriginState
import kotlinx.coroutines.flow.StateFlow

/**
 * Backend-aware image.
 *
 * String models, and string data of [ImageRequest] models, are rewritten at display
 * time against the currently published API origin; local resources are loaded through
 * their Coil model instead. Other models are passed through unchanged.
 */
@Composable
fun BackendAwareAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    apiOriginState: StateFlow<ApiOriginState> = ApiConnection.state,
    destinationFor: (String) -> String = ApiConnection::destination
) {
    val apiState by apiOriginState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The origin and version are keys even though the state is not passed to the resolver, so a
    // newly published origin forces destinationFor to run again instead of reusing a stale URL.
    val resolvedModel = remember(
        model,
        apiState.version,
        apiState.origin,
        destinationFor,
        context
    ) {
        resolveBackendAwareImageModel(
            model = model,
            destinationFor = destinationFor,
            context = context
        )
    }

    AsyncImage(
        model = resolvedModel,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale
    )
}

private fun resolveBackendAwareImageModel(
    model: Any?,
    destinationFor: (String) -> String,
    context: Context
): Any? {
    return when (model) {
        is String -> MovieBoxImageSource.resolve(localKey = null, remoteUrl = model)
            .let { source ->
                if (source is MovieBoxImageSource.LocalResource) {
                    // If coilModel yields null for a local resource, the raw string is used
                    // unchanged.
                    source.coilModel(context) ?: model
                } else {
                    // Every string not classified as a local resource goes through destinationFor.
                    destinationFor(model)
                }
            }
        is ImageRequest -> {
            val data = model.data
            if (data is String) {
                // Recursing on the String data applies the same string rules, and newBuilder keeps
                // the request's other settings.
                model.newBuilder()
                    .data(resolveBackendAwareImageModel(data, destinationFor, context))
                    .build()
            } else {
                model
            }
        }
        else -> model
    }
}
