/*
 * Returns a click handler for a media asset. Trailers set the trailer index and show the trailer
 * sheet. Any other type sets the gallery start index and shows the gallery.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.streamingapp.domain.model.MediaAsset
import com.example.streamingapp.domain.model.MediaAssetType
import com.example.streamingapp.domain.model.MovieDetails

internal fun openMediaAssetAction(
    asset: MediaAsset,
    details: MovieDetails,
    trailerIndex: MutableIntState,
    showTrailerSheet: MutableState<Boolean>,
    galleryStart: MutableIntState,
    showGallery: MutableState<Boolean>,
): () -> Unit
{
    return {
        if (asset.type == MediaAssetType.TRAILER) {
            // indexOf gives -1 when the asset is not in the list. coerceAtLeast(0) turns that into
            // 0, so the viewer opens at the first item.
            trailerIndex.intValue = details.trailers.indexOf(asset).coerceAtLeast(0)
            showTrailerSheet.value = true
        } else {
            galleryStart.intValue = details.images.indexOf(asset).coerceAtLeast(0)
            showGallery.value = true
        }
    }
}
