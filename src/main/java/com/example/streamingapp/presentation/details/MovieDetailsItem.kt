/*
 * Renders a movie's detail block: a dot-separated metadata line, an RTL chip row, and, when enough
 * likes exist, a liked-percentage caption over an animated progress bar. The bar's animation
 * follows LocalMotionPolicy, scaling or skipping its duration.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.persianLabel
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.theme.MovieBoxColors
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
internal fun MovieDetailsItem(movie: Movie, colors: MovieBoxColors) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        // Parts are added only when present; e.g. durationMinutes 95 with null usageType and
        // languageType gives one part, so no separator appears.
        val metaParts = buildList {
            if (movie.durationMinutes > 0) add("${movie.durationMinutes.toPersianDigits()} دقیقه")
            movie.usageType?.persianLabel()?.let { add(it) }
            movie.languageType?.persianLabel()?.let { add(it) }
        }
        if (metaParts.isNotEmpty()) {
            Text(
                text = metaParts.joinToString(" • "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(4.dp))
        // Chip row is laid out right-to-left.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // The direction override is scoped to this call, so the rest of the column keeps the
            // inherited direction.
            MovieChipsRow(movie = movie, colors = colors)
        }
        val likedPct = movie.likedPercent
        // A null likesCount counts as zero, which hides the rating section.
        val likes = movie.likesCount ?: 0
        // Both a percentage and more than ten likes are required; exactly 10 likes hides it.
        if (likedPct != null && likes > 10) {
            Spacer(Modifier.height(8.dp))
            val motionPolicy = LocalMotionPolicy.current
            // Divides the percentage by 100 for the indicator's 0..1 progress; e.g. 85 gives 0.85.
            val animatedProgress by animateFloatAsState(
                targetValue = likedPct / 100f,
                animationSpec = if (motionPolicy.motionEnabled) {
                    // Duration scales from 600 ms; e.g. scale 0.5 gives 300 ms, and coerceAtLeast
                    // keeps it at 1 ms or more when the scale is zero.
                    tween((600 * motionPolicy.durationScale).toInt().coerceAtLeast(1))
                } else {
                    // With motion disabled the bar jumps straight to its target.
                    snap()
                },
                label = "liked",
            )
            Text(
                text = "${likedPct.toPersianDigits()}٪ مخاطبان پسندیده\u200cاند",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(2.dp))
            LinearProgressIndicator(
                progress = { animatedProgress },
                modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)),
                color = colors.success,
            )
        }
    }
}
