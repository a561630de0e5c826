/*
 * Renders a fixed-height, rounded playlist card: cover artwork, a darkening gradient over it, then
 * the title, an item count and an arrow. PausablePlaylistCard decides from the cover location
 * whether motion may autoplay and hands a paused flag down to PlaylistCoverArtwork, so the artwork
 * animates only as that wrapper allows. Tapping the surface, tapping the arrow and the wrapper's
 * enlarge action all call the same onOpen.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialMedia
import com.example.streamingapp.data.editorial.PlaylistCoverLocation
import com.example.streamingapp.data.editorial.playlistCoverMotionAllowed
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * cover is used only when fallbackPosters is empty, so a null cover with no fallbacks leaves the
 * artwork with an empty poster list.
 */
@Composable
fun CompactPlaylistPoster(
    uid: String,
    title: String,
    count: Int,
    cover: String?,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
    coverMedia: List<EditorialMedia> = emptyList(),
    location: PlaylistCoverLocation = PlaylistCoverLocation.OTHER_CARD,
    fallbackPosters: List<String> = emptyList(),
) {
    // The content lambda receives the wrapper's current paused state. Autoplay permission comes
    // only from playlistCoverMotionAllowed(location).
    PausablePlaylistCard(
        playlistUid = uid,
        autoPlayAllowed = playlistCoverMotionAllowed(location),
        onEnlarge = onOpen,
        modifier = modifier,
    ) { paused ->
        Surface(
            modifier = Modifier.clip(RoundedCornerShape(14.dp)).clickable(onClick = onOpen),
            shape = RoundedCornerShape(14.dp),
            color = EditorialInk,
            border = BorderStroke(0.5.dp, EditorialOutline),
        ) {
            // Children stack in declaration order: artwork first, then the gradient, then the text
            // and arrow. Reordering them would hide the artwork or the text.
            Box(Modifier.fillMaxWidth().height(216.dp)) {
                // The key embeds uid, so each playlist gets a distinct artwork key. With
                // fallbackPosters = [] and cover = "a.jpg", posters becomes ["a.jpg"]. With
                // fallbackPosters = ["b.jpg"], cover is ignored.
                PlaylistCoverArtwork(
                    uid = "playlist-poster-$uid",
                    title = title,
                    media = coverMedia,
                    fallbackUrls = fallbackPosters.ifEmpty { listOfNotNull(cover) },
                    modifier = Modifier.fillMaxSize(),
                    location = location,
                    reducedMotion = paused,
                )
                // The gradient runs from transparent at the top to dark at the bottom, keeping the
                // bottom-aligned text readable over any artwork.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(listOf(Color.Transparent, Color(0xD9080B14), Color(0xFF080B14))),
                    ),
                )
                // The two paddings add up to a 40dp bottom inset, which lifts the column above the
                // arrow anchored at BottomEnd.
                Column(
                    Modifier.align(Alignment.BottomStart).padding(10.dp).padding(bottom = 30.dp),
                    verticalArrangement = Arrangement.spacedBy(9.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The title is capped at three lines of 21sp, about 63sp, with an ellipsis, so
                    // long titles stay bounded inside the 216dp card.
                    Text(
                        title,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 21.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                    )
                    // The count passes through toPersianDigits, and the fixed label is appended
                    // after a space.
                    Text(
                        "${count.toPersianDigits()} \u0639\u0646\u0648\u0627\u0646",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The second argument interpolates title, so each card passes its own text to the
                // arrow.
                EditorialArrow(onOpen, "\u0645\u0634\u0627\u0647\u062f\u0647\u0654 $title", Modifier.align(Alignment.BottomEnd), false)
            }
        }
    }
}
