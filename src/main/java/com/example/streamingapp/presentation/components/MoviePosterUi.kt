/*
 * Builds poster tiles and their captions for movie lists. MoviePosterArtwork draws a rounded 2:3
 * frame, fills it with MovieBoxImage and puts caller content on top. MoviePosterMetadataRow
 * filters year and rating through moviePosterMetadata, so invalid values are hidden instead of
 * shown. compact shrinks corner radius and text size together.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

val moviePosterSurface = Color(0xFF081219)
val moviePosterOutline = Color(0xFF253039)

// Drops years outside 1..9999 and ratings that are not finite or not in (0, 10].
fun moviePosterMetadata(year: Int?, rating: Double?): MoviePosterMetadata {
    // For example 2019 gives "2019" and 0 gives null; rating 7.5 gives "7.5", 8.0 keeps Double
    // formatting as "8.0", and NaN or 10.5 give null.
    val yearText = year?.takeIf { it in 1..9999 }?.toString()
    val ratingText = rating?.takeIf { it.isFinite() && it > 0.0 && it <= 10.0 }?.toString()
    return MoviePosterMetadata(yearText, ratingText)
}

@Composable
internal fun MoviePosterArtwork(
    movieId: String,
    title: String,
    imageUrl: String?,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    compact: Boolean = false,
    showTitleFallback: Boolean = false,
    content: @Composable BoxScope.() -> Unit = {}
) {
    val posterShape = RoundedCornerShape(if (compact) 10.dp else 12.dp)
    // Height follows from width through the 2:3 ratio. Clipping before background keeps the fill
    // inside the rounded corners, and the border reuses the same shape so its edges match.
    Box(
        modifier
            .fillMaxWidth()
            .aspectRatio(2f / 3f)
            .clip(posterShape)
            .background(moviePosterSurface)
            .border(0.5.dp, moviePosterOutline, posterShape),
        contentAlignment = Alignment.TopStart
    ) {
        // A fixed label joined with the title is the image's title, or the plain title when it
        // should stand in for missing artwork; the poster URL is its remote source.
        MovieBoxImage(
            movieId,
            contentDescription ?: if (showTitleFallback) title else "\u067e\u0648\u0633\u062a\u0631 $title",
            Modifier.fillMaxSize(),
            remoteUrl = imageUrl,
        )
        // Drawn after the image so that overlays appear above it, top-start by default.
        content()
    }
}

internal fun recommendationPosterActions(
    onPlay: () -> Unit,
    onDetails: () -> Unit,
    onLike: () -> Unit,
    onReject: () -> Unit,
    onMoreLikeThis: () -> Unit
): List<MoviePosterAction> {
    // The order matches the parameter order, and each constant label is paired with exactly one
    // callback.
    return listOf(
        MoviePosterAction("\u067e\u062e\u0634", onPlay),
        MoviePosterAction("\u062c\u0632\u0626\u06CC\u0627\u062A", onDetails),
        MoviePosterAction("\u067E\u0633\u0646\u062F\u06CC\u062F\u0646", onLike),
        MoviePosterAction("\u0646\u067E\u0633\u0646\u062F\u06CC\u062F\u0646", onReject),
        MoviePosterAction("\u0628\u06CC\u0634\u062A\u0631 \u0634\u0628\u06CC\u0647 \u0627\u06CC\u0646", onMoreLikeThis)
    )
}

@Composable
internal fun MoviePosterMetadataRow(
    releaseYear: Int?,
    imdbRating: Double?,
    compact: Boolean = false
) {
    // When both values are filtered to null, the Row is still emitted but stays empty.
    val metadata = moviePosterMetadata(releaseYear, imdbRating)
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        metadata.year?.let { value ->
            Text(
                value,
                fontSize = if (compact) 10.sp else 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Star and number form a tighter 2dp group, so the outer 6dp gap only separates the year
        // from the rating.
        metadata.rating?.let { value ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The tint comes from LocalMovieBoxColors rather than MaterialTheme.
                Icon(
                    Icons.Filled.Star,
                    contentDescription = "\u0627\u0645\u062a\u06CC\u0627\u0632 IMDb",
                    tint = LocalMovieBoxColors.current.warning,
                    modifier = Modifier.size(12.dp)
                )
                Text(value, fontSize = if (compact) 10.sp else 11.sp)
            }
        }
    }
}
