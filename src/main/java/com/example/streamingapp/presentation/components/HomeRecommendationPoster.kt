/*
 * Renders one recommendation card: a poster with an optional badge and an overflow button, then
 * the title, a year-and-rating row and, in the wide layout only, a reason line. Tapping the poster
 * or the title calls onDetails. The overflow button opens a dropdown filled by
 * HomeRecommendationPosterMenu, which gets all five callbacks plus a dismiss lambda that closes
 * the dropdown. The menu's open flag is local state. The card width grows with the system font
 * scale so larger text still fits.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.RecommendationItem
import kotlin.ranges.coerceIn

@Composable
fun HomeRecommendationPoster(
    item: RecommendationItem,
    onPlay: () -> Unit,
    onDetails: () -> Unit,
    onLike: () -> Unit,
    onReject: () -> Unit,
    onMoreLikeThis: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = true
) {
    val displayTitle = catalogTitleLabel(item.movie.id, item.movie.title, item.movie.originalTitle)
    // Keyed on the movie id, so if this slot starts showing a different movie, its menu starts
    // closed instead of keeping the old item's open state.
    var menuExpanded by remember(item.movie.id) { mutableStateOf(false) }
    // Clamped to 1..1.6, so a small font setting never narrows the card below its base width and a
    // huge one stops widening it; for example, a scale of 2.0 is treated as 1.6.
    val fontScale = LocalDensity.current.fontScale.coerceIn(1f, 1.6f)
    // Example: compact at a scale of 1.3 gives 84 × 1.3 = 109.2 dp; the wide layout at a scale of
    // 0.85 is clamped to 1 and gives 144 dp.
    val width = ((if (compact) 84 else 144) * fontScale).dp

    Column(
        modifier = modifier.width(width),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // When posterUrl is blank, the artwork falls back to thumbnailUrl.
        MoviePosterArtwork(
            movieId = "recommendation-${item.movie.id}",
            title = displayTitle,
            imageUrl = item.movie.posterUrl.ifBlank { item.movie.thumbnailUrl },
            modifier = Modifier.clickable(onClick = onDetails),
            compact = compact
        ) {
            // The badge shows only when it is non-null and not blank; its width is capped so long
            // text stays on one line and ends in an ellipsis.
            item.badge?.takeIf { it.isNotBlank() }?.let { badge ->
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(5.dp)
                        .widthIn(max = if (compact) 52.dp else 88.dp),
                    shape = RoundedCornerShape(5.dp),
                    color = recommendationBadgeColor(item)
                ) {
                    Text(
                        text = badge,
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            Box(modifier = Modifier.align(Alignment.TopEnd)) {
                // The 48 dp size keeps a full touch target even though the glyph is only 14 sp.
                IconButton(
                    onClick = { menuExpanded = true },
                    modifier = Modifier.size(48.dp)
                ) {
                    Text(
                        text = "⋯",
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 14.sp
                    )
                }
                // Placed in the same top-end Box as the button so the dropdown opens next to it;
                // tapping outside closes it through onDismissRequest.
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false }
                ) {
                    // onDismiss lets the menu entries close the dropdown after a choice; the other
                    // callbacks pass through unchanged.
                    HomeRecommendationPosterMenu(
                        item = item,
                        onPlay = onPlay,
                        onDetails = onDetails,
                        onLike = onLike,
                        onReject = onReject,
                        onMoreLikeThis = onMoreLikeThis,
                        onDismiss = { menuExpanded = false }
                    )
                }
            }
        }
        // The title is a second tap target for details and is cut to two lines with an ellipsis.
        Text(
            text = displayTitle,
            modifier = Modifier.clickable(onClick = onDetails),
            fontSize = if (compact) 11.sp else 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = if (compact) 16.sp else 19.sp
        )
        MoviePosterMetadataRow(
            releaseYear = item.movie.releaseYear,
            imdbRating = item.movie.imdbRating,
            compact = compact
        )
        // The reason appears only in the wide layout and only when it is non-null and not blank.
        if (!compact) {
            item.reason?.takeIf { it.isNotBlank() }?.let { reason ->
                Text(
                    text = reason,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 17.sp
                )
            }
        }
    }
}
