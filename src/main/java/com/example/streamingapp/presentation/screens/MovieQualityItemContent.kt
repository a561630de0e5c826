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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment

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

/**
 * One quality: play it online through onPlay with the title's id and this entry's index, or
 * download it through onDownload with the index; the download button needs a download URL.
 */
@Composable
internal fun QualityCardContent(
    quality: MovieQuality,
    onPlay: (String, String) -> Unit,
    movie: Movie,
    index: Int,
    onDownload: (Int) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onPlay(movie.id, index.toString()) }) { quality.MovieDetailsPlayIcon() }
        Text(quality.quality, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        IconButton(onClick = { onDownload(index) }, enabled = quality.downloadUrl.isNotBlank()) {
            Icon(Icons.Default.Download, "دانلود ${quality.quality}")
        }
    }
}
