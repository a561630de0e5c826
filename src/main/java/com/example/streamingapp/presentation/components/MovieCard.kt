/*
 * Builds the Compose cards that show catalog movies and recommendations. SimpleMovieCard stacks,
 * in one clickable column, the poster artwork with optional overlays, a title, a metadata row and
 * an optional subtitle. Its width grows with the user's font scale. RecommendationCard adds no
 * layout of its own and forwards everything to HomeRecommendationPoster. recommendationBadgeColor
 * turns a recommendation's flags into one accent color.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.presentation.theme.CinematicPalette
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

@Composable
fun SimpleMovieCard(
    movie: Movie,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLearningBadgeClick: (() -> Unit)? = null,
    subtitle: String? = null,
    compact: Boolean = false
) {
    // The label is computed once so the artwork and the text under it always show the same title.
    val title = catalogTitleLabel(movie.id, movie.title, movie.originalTitle)
    // Clamping keeps cards from shrinking below their base width or growing without bound. For
    // example, a scale of 0.85 becomes 1 (108.dp), 1.3 gives 140.4.dp, and 2.0 is capped at 1.6
    // (172.8.dp, or 134.4.dp when compact).
    val fontScale = LocalDensity.current.fontScale.coerceIn(1f, 1.6f)
    val colors = LocalMovieBoxColors.current
    Column(
        modifier = modifier.width((if (compact) 84.dp else 108.dp) * fontScale).clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        MoviePosterArtwork(
            "poster-${movie.id}",
            title,
            movie.posterUrl.ifBlank { movie.thumbnailUrl },
            compact = compact
        ) {
            // The threshold is inclusive, so a score of exactly 90 shows the badge.
            if (movie.popularityScore >= 90) {
                Surface(
                    modifier = Modifier.align(Alignment.TopStart).padding(5.dp),
                    shape = RoundedCornerShape(5.dp),
                    color = CinematicPalette.accent
                ) {
                    Text(
                        "HOT",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = CinematicPalette.textPrimary,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            if (movie.hasLearningContent) {
                // The badge is only tappable when a handler is supplied
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(48.dp)
                        .clickable(enabled = onLearningBadgeClick != null) {
                            onLearningBadgeClick?.invoke()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "🎓",
                        modifier = Modifier.background(colors.learningAccent, RoundedCornerShape(6.dp)).padding(4.dp),
                        fontSize = 12.sp
                    )
                }
            }
        }
        Text(
            title,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = if (compact) 16.sp else 18.sp,
            fontSize = if (compact) 11.sp else 12.sp,
            fontWeight = FontWeight.Medium
        )
        // The metadata row receives the same compact flag, so it scales along with the title text.
        MoviePosterMetadataRow(
            releaseYear = movie.releaseYear,
            imdbRating = movie.imdbRating,
            compact = compact
        )
        // Both null and whitespace-only subtitles are skipped, so no empty line or spacing is
        // added.
        subtitle?.takeIf(String::isNotBlank)?.let {
            Text(
                it,
                color = colors.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                fontSize = 11.sp,
                lineHeight = 17.sp
            )
        }
    }
}

/**
 * Every argument is passed through positionally in the same order, so any change to the parameter
 * list must keep both signatures aligned.
 */
@Composable
fun RecommendationCard(
    item: RecommendationItem,
    onPlay: () -> Unit,
    onDetails: () -> Unit,
    onLike: () -> Unit,
    onReject: () -> Unit,
    onMoreLikeThis: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false
) = HomeRecommendationPoster(item, onPlay, onDetails, onLike, onReject, onMoreLikeThis, modifier, compact)

/**
 * Branches are checked top to bottom, so the first true flag wins. An item that is both trending
 * and new gets the accent color, and an item with no flags falls back to moviePosterSurface.
 */
fun recommendationBadgeColor(item: RecommendationItem): Color = when {
    item.isTrending -> CinematicPalette.accent
    item.isNew -> Color(0xFF4ADE80)
    item.isTasteShaping -> CinematicPalette.accentLight
    item.isUnderratedForYou -> Color(0xFFA78BFA)
    else -> moviePosterSurface
}
