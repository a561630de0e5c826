/*
 * Draws a rounded 128dp header card for a lazy list. Its background is the poster of the first
 * representative title of the first compatible person, or a bundled header drawable when that
 * person has no titles. A horizontal surface-coloured gradient lies over the image so that the
 * bold title and the muted subtitle, stacked at the start edge, stay readable. Of the UI state it
 * reads only compatiblePeople, and it takes its colours from the LocalMovieBoxColors composition
 * local.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.R
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

private class SocialCinemaHubPaneItem(
    private val state: PeopleDiscoveryUiState,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // This palette supplies the gradient and subtitle colours, while the text sizes come from
        // MaterialTheme typography.
        val colors = LocalMovieBoxColors.current
        // first() throws NoSuchElementException on an empty list, so this item may only be emitted
        // when compatiblePeople has at least one entry.
        val representative = state.compatiblePeople.first()
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(128.dp)
                .clip(RoundedCornerShape(18.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The elvis branch runs when the representative has no titles and shows the bundled
            // drawable, cropped to fill the same box.
            representative.representativeTitles.firstOrNull()?.let { title ->
                MovieBoxImage(
                    stableKey = title.publicUid,
                    title = null,
                    localPath = title.imageKey,
                    remoteUrl = title.posterUrl,
                    modifier = Modifier.fillMaxSize(),
                    scale = ContentScale.Crop,
                )
            } ?: Image(
                painter = painterResource(R.drawable.social_cinema_header),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Children of a Box draw in order, so this scrim covers the image. Its gradient runs
            // from 97% surface alpha on the left to 30% on the right.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(
                                colors.surface.copy(alpha = 0.97f),
                                colors.surface.copy(alpha = 0.30f),
                            ),
                        ),
                    ),
            )
            // Declared last so it draws above the scrim, centred vertically against the start edge
            // with 16dp padding and 6dp between the lines.
            Column(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(16.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = "افراد هم\u200cسلیقه با شما",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "نقطه\u0654 شروع یک گفتگوی سینمایی",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
            }
        }
    }
}
