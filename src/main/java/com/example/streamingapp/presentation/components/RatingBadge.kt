/*
 * A small star badge with a rating out of ten; the raw score it came from is read out to
 * accessibility services.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * Takes two separate numbers: rating is what the badge shows, in Persian digits before a fixed
 * out-of-ten suffix, while score only feeds the spoken description. The code does not tie one
 * number to the other, so a caller can pass different values.
 */
@Composable
fun RatingBadge(rating: Int, score: Int, modifier: Modifier = Modifier) {
    // Colors come from the current LocalMovieBoxColors, so the badge follows whatever palette is
    // provided above it.
    val colors = LocalMovieBoxColors.current
    // The semantics sit on the outer modifier, so the description covers the whole badge.
    Surface(
        modifier = modifier.semantics { contentDescription = "امتیاز ${score.toPersianDigits()}" },
        shape = RoundedCornerShape(8.dp),
        color = colors.surfaceElevated,
    ) {
        Row(Modifier.padding(horizontal = 6.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
            // The star has no description of its own; the badge-level semantics carry the score.
            Icon(Icons.Filled.Star, contentDescription = null, tint = colors.warning, modifier = Modifier.size(14.dp))
            Text("${rating.toPersianDigits()}/۱۰", style = MaterialTheme.typography.labelSmall, color = colors.onSurface)
        }
    }
}
