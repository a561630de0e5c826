/*
 * Renders the media block of a details list as one lazy-list item: a bold heading, then a
 * horizontal row with a thumbnail for each entry of mediaItems. The class is itself the item
 * content, so a lazy list can call it with its item scope. The four state holders come from the
 * caller and pass unchanged into each thumbnail's click handler, so every handler shares the same
 * holders.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.MediaAsset
import com.example.streamingapp.domain.model.MovieDetails

/**
 * Invoked with the item scope from inside a lazy list's item call; each instance holds one fixed
 * asset list and one details object.
 */
internal class MediaSectionItem(
    private val mediaItems: List<MediaAsset>,
    private val details: MovieDetails,
    private val trailerIndex: MutableIntState,
    private val showTrailerSheet: MutableState<Boolean>,
    private val galleryStart: MutableIntState,
    private val showGallery: MutableState<Boolean>,
) {

    /**
     * The LazyItemScope receiver arrives as scope and goes unused; the content is laid out inside
     * the enclosing item.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(8.dp))
        Text(
            text = "تصاویر و تریلر",
            modifier = Modifier.padding(horizontal = 16.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
        Spacer(Modifier.height(8.dp))
        // Forces right-to-left layout for this row only, so the first asset sits at the right edge
        // and the row scrolls leftward whatever the device locale is.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // The 16dp content padding matches the heading's horizontal padding, so the first
            // thumbnail lines up with the title text.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Asset ids serve as stable item keys, so ids must be unique within mediaItems,
                // because Compose rejects a key that is used twice in one lazy list.
                items(
                    items = mediaItems,
                    key = { it.id },
                ) { asset ->
                    val onClick = remember(asset, details) {
                        // Remembered per asset and details, so recomposition reuses the same
                        // handler; the state holders are not keys, so a remembered handler keeps
                        // the holders it was first built with.
                        openMediaAssetAction(
                            asset = asset,
                            details = details,
                            trailerIndex = trailerIndex,
                            showTrailerSheet = showTrailerSheet,
                            galleryStart = galleryStart,
                            showGallery = showGallery,
                        )
                    }
                    MediaThumbnail(asset, onClick)
                }
            }
        }
    }
}
