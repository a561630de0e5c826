/*
 * Renders editorial artwork and cards. Artwork sends playlist content to the composed playlist
 * cover and everything else to a single preview image. PosterPeeks builds a strip of clipped
 * posters through Poster. PlaylistSpotlightCard puts the playlist cover inside a pausable,
 * full-width card whose play state controls the cover animation.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialTitle
import com.example.streamingapp.data.editorial.editorialPreviewArtwork
import com.example.streamingapp.presentation.components.MovieBoxImage

@Composable
internal fun Artwork(
    content: EditorialContent,
    modifier: Modifier = Modifier,
) {
    // Playlists get their composed cover instead of a single preview image.
    if (content.kind == "PLAYLIST") {
        EditorialPlaylistArtwork(content, modifier)
        // Returning here keeps a playlist from also drawing the single preview image below.
        return
    }
    // The first argument joins uid and revision, so two revisions of the same content give
    // different values.
    MovieBoxImage(
        "editorial-${content.uid}-${content.revision}",
        "تصویر ${content.title}",
        modifier,
        imageUrl = editorialPreviewArtwork(content),
    )
}

@Composable
internal fun Poster(
    title: EditorialTitle,
    modifier: Modifier = Modifier,
) {
    // The title's uid is passed unchanged as the first argument, and the rounded clip is added
    // after any caller modifiers.
    MovieBoxImage(
        title.uid,
        "پوستر ${title.title}",
        modifier.clip(RoundedCornerShape(10.dp)),
        imageUrl = title.posterUrl,
    )
}

@Composable
internal fun PosterPeeks(content: EditorialContent) {
    ReferenceArtworkRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Only the first few titles are shown as a peek strip.
        for (title in content.catalogTitles.take(4)) {
            Poster(
                title,
                Modifier
                    .width(58.dp)
                    .height(82.dp),
            )
        }
    }
}

@Composable
private fun PlaylistSpotlightCard(
    content: EditorialContent,
    animateCover: Boolean = false,
    onOpen: () -> Unit,
) {
    PausablePlaylistCard(
        content.uid,
        animateCover,
        onOpen,
    ) { playing ->
        EditorialCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            onOpen = onOpen,
        ) {
            // The cover animates only when animateCover is requested and the card reports playing,
            // so a paused card passes false.
            EditorialPlaylistArtwork(
                content,
                Modifier.fillMaxWidth(),
                null,
                animateCover && playing,
            )
        }
    }
}
