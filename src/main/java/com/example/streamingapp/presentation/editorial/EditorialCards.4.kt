/*
 * Renders a tappable playlist card that stacks a bold title, a poster mosaic, preview text and a
 * full-width reference row. The mosaic places posters by their position in the title list and
 * leaves drawing each one to the caller. The same onOpen callback goes to both the card click and
 * the row content.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialContent

@Composable
private fun PlaylistMosaicCard(
    content: EditorialContent,
    onOpen: () -> Unit,
) {
    EditorialCard(
        modifier = mosaicFloatingReveal(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        ),
        onClick = onOpen,
        12.dp,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = content.title,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp,
            )
            // The mosaic sets each poster's size through the modifier it passes in, and the poster
            // adds the clip after that sizing.
            PlaylistMosaicArtwork(
                titles = content.catalogTitles,
            ) { title, posterModifier ->
                EditorialPoster(
                    title = title,
                    size = EditorialArtworkSize.Compact,
                    modifier = posterModifier.clipToShape(ReferencePosterShape),
                )
            }
            PreviewText(content)
            ReferenceArtworkRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                content = referenceArtworkRowContent(content, onOpen),
            )
        }
    }
}

// The first title takes the large slot; up to three following titles stack in a column beside it.
@Composable
fun <T> PlaylistMosaicArtwork(
    titles: List<T>,
    poster: @Composable (T, Modifier) -> Unit,
) {
    ReferenceArtworkRow(
        modifier = Modifier
            .fillMaxWidth()
            .height(290.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // With an empty list no hero is drawn, but the column below still takes its third of the
        // width.
        titles.firstOrNull()?.let { heroTitle ->
            poster(
                heroTitle,
                Modifier
                    .weight(2f)
                    .fillMaxHeight(),
            )
        }
        // Weights 2 and 1 split the width left after the 8dp gap, so the hero gets two thirds and
        // this column gets one third.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each side poster has weight 1, so they share the height equally: three posters get
            // (290 − 2×8) / 3 ≈ 91dp each, and two get (290 − 8) / 2 = 141dp each; titles after
            // the fourth are never shown.
            titles.drop(1).take(3).forEach { title ->
                poster(
                    title,
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                )
            }
        }
    }
}
