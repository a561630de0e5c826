/*
 * Draws a small clickable card that points to an editorial playlist, with the artwork layout
 * chosen by the playlist style. A tap anywhere on the card calls onOpen, and the spotlight and
 * journey artwork also receive onOpen. The story layout reads up to three playlist items and looks
 * up each one's title, skipping any item whose title is not found. The compact style leaves the
 * card body empty.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialTitle
import com.example.streamingapp.data.editorial.PlaylistEditorialStyle
import com.example.streamingapp.presentation.components.MovieBoxImage

@Composable
fun PlaylistReferenceMiniCard(
    content: EditorialContent,
    style: PlaylistEditorialStyle,
    onOpen: () -> Unit
) {
    // The card fills the width with 16dp margins on each side, so every style shares the same
    // outer frame and click target.
    EditorialCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), onClick = onOpen) {
        when (style) {
            PlaylistEditorialStyle.MOSAIC -> ReferenceArtworkRow(
                Modifier.fillMaxWidth().height(170.dp).padding(8.dp),
                Arrangement.spacedBy(6.dp)
            ) { PlaylistReferenceMiniCardPosterRow(content.catalogTitles.take(3)) }

            // The frame height is fixed, so the spotlight artwork must fit inside 166dp.
            PlaylistEditorialStyle.SPOTLIGHT -> ReferenceArtworkFrame(Modifier.fillMaxWidth().height(166.dp)) { PlaylistReferenceMiniCardArtwork(content, onOpen) }

            PlaylistEditorialStyle.STORY -> Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null playlist or null items list draws nothing here; a playlist with five
                // items shows only its first three.
                content.playlist?.items?.take(3)?.forEach { item ->
                    content.title(item.titleUid)?.let {
                        ReferenceArtworkRow(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp), Alignment.CenterVertically) { PlaylistReferenceMiniCardInfo(it, item) }
                    }
                }
            }

            PlaylistEditorialStyle.JOURNEY -> Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Long playlist titles are cut at two lines with an ellipsis.
                Text(content.title, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                ReferenceArtworkRow(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) { PlaylistReferenceMiniCardRowContent(onOpen, content) }
            }
            // COMPACT adds no content, so only the empty card frame shows.
            PlaylistEditorialStyle.COMPACT -> Unit
        }
    }
}

/**
 * The rounded 7dp clip is added after the caller's modifier, so it rounds whatever size the caller
 * gives.
 */
@Composable
internal fun MiniPoster(title: EditorialTitle, modifier: Modifier) {
    MovieBoxImage(title.uid, "\u067e\u0648\u0633\u062a\u0631 ${title.title}", modifier.clip(RoundedCornerShape(7.dp)), remoteUrl = title.posterUrl)
}
