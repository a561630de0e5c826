/*
 * Renders the list entry at a given index by looking up its MovieQuality and wrapping
 * QualityCardContent in a full-width, flat CinematicCard inset 16dp on each side. The items, movie
 * and both callbacks are fixed at construction and passed unchanged to every card. Only the index
 * changes from call to call, and it is also forwarded so the card knows its own position.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieQuality
import com.example.streamingapp.presentation.theme.CinematicCard

/** Item content of the movie details list: one card per available quality. */
class MovieQualityItemContent(
    private val items: List<MovieQuality>,
    private val onPlay: (String, String) -> Unit,
    private val movie: Movie,
    private val onDownload: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie in 0 until items.size, otherwise the lookup throws
        // IndexOutOfBoundsException.
        val quality = items[index]
        CinematicCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            elevation = 0.dp,
        ) {
            QualityCardContent(
                quality = quality,
                onPlay = onPlay,
                movie = movie,
                index = index,
                onDownload = onDownload,
            )
        }
    }
}
