/*
 * Builds a horizontally scrolling row of flag chips for a movie, adding quality, free, cam and
 * subtitle chips only when the movie has that attribute, always in that fixed order.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.presentation.theme.MovieBoxColors

@Composable
internal fun MovieChipsRow(movie: Movie, colors: MovieBoxColors) {
    // The item-building lambda is remembered per movie and colors, so LazyRow receives the same
    // content instance until either one changes.
    val directionalContent: LazyListScope.() -> Unit = remember(movie, colors) {
        {
            movie.defaultQuality?.let { quality ->
                item { QualityChip(quality) }
            }
            if (movie.isFree) item { FreeChip() }
            if (movie.isCam) item { CamChip(colors) }
            if (movie.hasSubs) item { SubsChip() }
        }
    }
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        content = directionalContent,
    )
}
