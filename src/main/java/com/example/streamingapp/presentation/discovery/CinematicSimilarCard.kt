/*
 * Renders a fixed-width, clickable card for a similar title: a cropped poster on top, then a
 * one-line title and an optional release year. The caller's modifier gets a 132 dp width and goes
 * to CinematicCard with onClick, so the whole card is the tap target.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.CinematicCard
import com.example.streamingapp.presentation.theme.CinematicPalette

@Composable
fun CinematicSimilarCard(
    stableKey: String,
    title: String,
    posterUrl: String,
    releaseYear: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    localImageKey: String? = null,
) {
    CinematicCard(
        modifier.width(132.dp),
        onClick,
        0.dp,
    ) {
        Column {
            // Fills the card's 132 dp width at 184 dp tall; Crop scales the poster to cover that
            // box, trimming whatever overflows its aspect ratio.
            MovieBoxImage(
                stableKey = stableKey,
                title = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(184.dp),
                localPath = localImageKey,
                remoteUrl = posterUrl,
                scale = ContentScale.Crop,
                crossfade = true,
            )

            Column(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            ) {
                // Capped at one line with an ellipsis, so a long title never grows the text area
                // past a single row.
                Text(
                    text = title,
                    style = MaterialTheme.typography.labelLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A non-positive year means the release year is unknown
                if (releaseYear > 0) {
                    // For example, 2019 shows as "2019", while 0 or -1 shows nothing and the card
                    // ends after the title.
                    Text(
                        text = releaseYear.toString(),
                        style = MaterialTheme.typography.labelSmall,
                        color = CinematicPalette.textSecondary,
                    )
                }
            }
        }
    }
}
