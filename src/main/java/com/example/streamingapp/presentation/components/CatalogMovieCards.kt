/*
 * Renders a catalog Movie in two stateless layouts: a vertical poster card and a clickable
 * full-width row. Both compute one display title with catalogTitleLabel and use it for the artwork
 * and the text. For the image, both prefer a non-blank poster URL and otherwise use the thumbnail.
 * Both show release year and IMDb rating through MoviePosterMetadataRow and add a type label and
 * an optional resume line. Everything is rebuilt from the Movie on each recomposition, and only
 * the row takes a click callback.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.Movie

@Composable
fun CatalogMoviePoster(movie: Movie, modifier: Modifier = Modifier) {
    val title = catalogTitleLabel(movie.id, movie.title, movie.originalTitle)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The "catalog-" prefix keeps this artwork id distinct from the row's "catalog-row-" id
        // for the same movie. A null or blank posterUrl falls back to thumbnailUrl, which may
        // itself be null.
        MoviePosterArtwork(
            movieId = "catalog-${movie.id}",
            title = title,
            imageUrl = movie.posterUrl?.takeIf { it.isNotBlank() } ?: movie.thumbnailUrl,
        )
        Text(
            title,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 18.sp,
        )
        MoviePosterMetadataRow(releaseYear = movie.releaseYear, imdbRating = movie.imdbRating)
        // The comparison ignores case, and every other type, including playlist or comparison,
        // gets the film label here.
        Text(
            if (movie.type.equals("series", true)) "سریال" else "فیلم",
            fontSize = 10.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The resume line appears only for positive progress. Minutes come from integer division,
        // so 150 seconds shows minute 2 and 45 seconds shows minute 0.
        if (movie.progressSeconds > 0) {
            Text(
                "ادامه از دقیقهٔ ${movie.progressSeconds / 60}",
                fontSize = 10.sp,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

@Composable
fun CatalogMovieRow(movie: Movie, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val title = catalogTitleLabel(movie.id, movie.title, movie.originalTitle)
    // The whole card is one clickable Surface that fills the available width and has a thin
    // outline.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = moviePosterSurface,
        border = BorderStroke(0.5.dp, moviePosterOutline),
    ) {
        Row(
            modifier = Modifier.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The artwork is fixed at 64dp wide and passes showTitleFallback so the title can
            // stand in for the image.
            MoviePosterArtwork(
                movieId = "catalog-row-${movie.id}",
                title = title,
                imageUrl = movie.posterUrl?.takeIf { it.isNotBlank() } ?: movie.thumbnailUrl,
                modifier = Modifier.width(64.dp),
                showTitleFallback = true,
            )
            // weight(1f) gives the text column the width left after the artwork and the arrow,
            // which keeps the arrow at the trailing edge.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    title,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 21.sp,
                )
                // This is an exact, case-sensitive match, so only lowercase playlist and
                // comparison types skip the year and rating line.
                if (movie.type !in setOf("playlist", "comparison")) {
                    MoviePosterMetadataRow(releaseYear = movie.releaseYear, imdbRating = movie.imdbRating)
                }
                // This match lowercases the type first, and unknown types fall back to the series
                // label. A null or non-positive duration is dropped by listOfNotNull. For example,
                // "Movie" with 95 minutes gives the film label, " · ", then 95 with the minutes
                // word.
                val meta = listOfNotNull(
                    when (movie.type.lowercase()) {
                        "series" -> "سریال"
                        "movie" -> "فیلم"
                        "comparison" -> "مقایسهٔ سینمایی"
                        "playlist" -> "پلی‌لیست"
                        else -> "سریال"
                    },
                    movie.durationMinutes?.takeIf { it > 0 }?.let { "$it دقیقه" },
                ).joinToString(" · ")
                Text(meta, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // This uses the same integer-minute rule as the poster card.
                if (movie.progressSeconds > 0) {
                    Text(
                        "ادامه از دقیقهٔ ${movie.progressSeconds / 60}",
                        fontSize = 11.sp,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            // The icon has a null contentDescription, so it is not announced separately. The
            // AutoMirrored icon flips direction in right-to-left layouts.
            Icon(
                Icons.AutoMirrored.Outlined.ArrowForward,
                null,
                Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
