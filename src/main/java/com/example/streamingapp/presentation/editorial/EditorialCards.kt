/*
 * Renders editorial playlist content as a card and shows a spoiler-aware preview text.
 * EditorialPlaylistTemplate first needs a canonical playlist uid and a style resolved from the
 * variant. It then chooses a card by checking the featured flag, then a "_COMPACT" suffix, then
 * the style. PreviewText shows the teaser only when spoiler is "NONE" and a spoiler notice
 * otherwise.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.PlaylistEditorialStyle
import com.example.streamingapp.data.editorial.playlistEditorialStyle

// Playlist template that picks a card layout from the editorial variant, and a short
// preview text that hides the teaser when the content carries spoilers.

@Composable
fun EditorialPlaylistTemplate(
    content: EditorialContent,
    variant: String,
    cardWidth: Dp,
    onPlaylist: (String) -> Unit,
    onItemClick: (String) -> Unit = {},
    featured: Boolean = false
) {
    // Nothing is drawn without a canonical uid, because every card's open action calls onPlaylist
    // with it.
    val canonicalUid = content.canonicalPlaylistUid ?: return
    // A variant that resolves to no style also draws nothing.
    val style = playlistEditorialStyle(variant) ?: return
    val open = { onPlaylist(canonicalUid) }
    when {
        // Featured is checked first, so a featured "X_COMPACT" variant still gets the spotlight
        // card.
        featured -> PlaylistSpotlightCard(content, true, onOpen = open)
        // The suffix wins over the style. A "..._COMPACT" variant gets the mini card, with its
        // resolved style passed in.
        variant.endsWith("_COMPACT") -> PlaylistReferenceMiniCard(content, style, open)
        else -> when (style) {
            PlaylistEditorialStyle.SPOTLIGHT -> PlaylistSpotlightCard(content, onOpen = open)
            PlaylistEditorialStyle.STORY -> PlaylistStoryCard(content, open, onItemClick)
            PlaylistEditorialStyle.MOSAIC -> PlaylistMosaicCard(content, open)
            PlaylistEditorialStyle.JOURNEY -> PlaylistJourneyCard(content, open, onItemClick)
            PlaylistEditorialStyle.COMPACT -> PlaylistCompactCard(content, cardWidth, open)
        }
    }
}

@Composable
internal fun PreviewText(content: EditorialContent, maxLines: Int = 3) {
    // The match is exact, so any value other than "NONE", such as "none" or an unknown one, hides
    // the teaser.
    if (content.spoiler == "NONE") {
        Text(
            text = content.teaser,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall.copy(lineHeight = 19.sp, fontSize = 12.sp)
        )
    } else {
        // Only "FULL" takes the first label, and every other non-NONE value takes the second. The
        // notice has no line limit.
        val label = if (content.spoiler == "FULL") "اسپویل" else "اسپویل محدود"
        Text(
            text = "حاوی $label؛ جزئیات با تأیید شما نمایش داده می‌شود.",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
