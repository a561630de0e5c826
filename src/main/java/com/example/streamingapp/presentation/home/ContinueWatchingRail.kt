/*
 * Shows a horizontal rail of titles the user has partly watched, and each card resumes playback
 * when tapped. The input list is narrowed to titles with positive saved progress and deduplicated
 * by id, and the whole section is skipped when nothing remains. Each card stacks the artwork, a
 * darkening gradient, a centred play marker and, when resumeProgress returns a value, a progress
 * bar, above a title line and a resume-position line. Taps pass only the title id to onPlay, and
 * the caller decides what happens next.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.resumeProgress
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.components.catalogTitleLabel
import com.example.streamingapp.presentation.editorial.EditorialPlay
import com.example.streamingapp.presentation.theme.CinematicPalette

/**
 * Holds no state of its own: everything comes from movies, and the rail recomposes when that list
 * changes.
 */
@Composable
fun ContinueWatchingRail(
    movies: List<Movie>,
    onPlay: (String) -> Unit
) {
    // Only titles with saved progress, one entry per id.
    val resumeMovies = movies.filter { it.progressSeconds > 0 }.distinctBy(Movie::id)
    // Returning early emits nothing, so no heading or empty row appears when no title has been
    // started.
    if (resumeMovies.isEmpty()) return

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            text = "ادامهٔ تماشا",
            modifier = Modifier.padding(horizontal = 16.dp),
            fontSize = 16.sp
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keys must be unique within a LazyRow. The distinctBy above guarantees this, since
            // duplicate ids would otherwise produce duplicate keys.
            items(
                resumeMovies,
                key = { "resume:${it.id}" }
            ) { item ->
                Column(
                    modifier = Modifier.width(160.dp).clickable { onPlay(item.id) }
                ) {
                    Column {
                        // Children of this Box are drawn in order: the image at the bottom, then
                        // the gradient, the play marker and the progress bar on top.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(90.dp)
                                .clip(RoundedCornerShape(12.dp)),
                            contentAlignment = Alignment.TopStart
                        ) {
                            MovieBoxImage(
                                stableKey = item.id,
                                title = "ادامهٔ ${item.title}",
                                modifier = Modifier.fillMaxSize(),
                                remoteUrl = item.backdropUrl.ifBlank { item.thumbnailUrl.ifBlank { item.posterUrl } }
                            )
                            // Fades from transparent at the top to the palette surface at 80%
                            // opacity at the bottom, which keeps the bar and play marker readable
                            // over bright artwork.
                            Box(
                                modifier = Modifier.fillMaxSize().background(
                                    Brush.verticalGradient(
                                        listOf(Color.Transparent, CinematicPalette.surface.copy(alpha = 0.8f))
                                    )
                                )
                            )
                            EditorialPlay(Modifier.align(Alignment.Center))
                            val progress = resumeProgress(item.progressSeconds, item.durationSeconds)
                            // When resumeProgress returns null, no bar is drawn, but the card
                            // still shows.
                            if (progress != null) {
                                LinearProgressIndicator(
                                    progress = { progress },
                                    modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter)
                                )
                            }
                        }
                        Column(
                            modifier = Modifier.padding(vertical = 6.dp),
                            verticalArrangement = Arrangement.spacedBy(3.dp)
                        ) {
                            Text(
                                text = catalogTitleLabel(item.id, item.title, item.originalTitle),
                                fontSize = 12.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            // Season and episode appear only when both are present. Otherwise the
                            // prefix is empty and the line starts directly with the resume text.
                            val episodeLabel = if (item.seasonNumber != null && item.episodeNumber != null) {
                                "فصل ${item.seasonNumber} · قسمت ${item.episodeNumber} · "
                            } else ""
                            // Minutes come from integer division and seconds are zero-padded. With
                            // whole-number seconds, 754 gives 12:34. Minutes are not folded into
                            // hours, so 3725 gives 62:05.
                            Text(
                                text = episodeLabel + "ادامه از " + item.progressSeconds / 60 + ":" +
                                    (item.progressSeconds % 60).toString().padStart(2, '0'),
                                fontSize = 10.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
    }
}
