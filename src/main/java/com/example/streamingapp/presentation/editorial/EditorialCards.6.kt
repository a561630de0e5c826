/*
 * Renders editorial content as clickable cards: a compact playlist poster, a static comparison
 * card, and a video comparison card that falls back to the static one. Missing poster, item count
 * or preview asset values get fallbacks, and a click helper chooses between opening the detail
 * view and playing a title.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialTitle
import com.example.streamingapp.data.editorial.editorialPreviewArtwork

/**
 * When the playlist has missing items, a title tap opens the detail view instead of playing, so
 * playback only starts for complete playlists; otherwise the title's uid goes to onPlayTitle.
 */
private fun onPlaylistJourneyTitleClick(
    playlistHasMissingItems: Boolean,
    onOpenDetail: () -> Unit,
    onPlayTitle: (String) -> Unit,
    title: EditorialTitle,
) {
    if (playlistHasMissingItems) {
        onOpenDetail()
    } else {
        onPlayTitle(title.uid)
    }
}

@Composable
private fun PlaylistCompactCard(
    content: EditorialContent,
    width: Dp,
    onOpenDetail: () -> Unit,
) {
    // With no playlist the count shows 0; the poster comes from the first catalog title, or from
    // the editorial preview artwork when that yields none.
    CompactPlaylistPoster(
        uid = content.uid,
        title = content.title,
        totalItems = content.playlist?.totalItems ?: 0,
        posterUrl = content.catalogTitles.firstOrNull()?.posterUrl ?: content.editorialPreviewArtwork(),
        onClick = onOpenDetail,
        modifier = Modifier.width(width),
    )
}

@Composable
fun ComparisonCard(
    content: EditorialContent,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    onOpen: () -> Unit,
) {
    EditorialCard(onClick = onOpen, modifier = modifier) {
        ReferenceArtworkFrame(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (compact) 216.dp else 250.dp),
            overlay = { comparisonCardOverlay(compact, onOpen, content) },
        )
    }
}

@Composable
private fun ComparisonVideoCard(
    content: EditorialContent,
    modifier: Modifier,
    onOpen: () -> Unit,
) {
    // The asset is used only if its MIME type starts with "video/" and spoiler equals "NONE"; a
    // missing asset or a failed check leaves video null.
    val video = content.asset(content.previewVideoUid)
        ?.takeIf { it.mime.startsWith("video/") && content.spoiler == "NONE" }
    // Without a spoiler-free video preview, show the static comparison card instead.
    if (video == null) {
        // The fallback gets the caller's modifier without fillMaxWidth, at the default non-compact
        // height.
        ComparisonCard(content, modifier, onOpen = onOpen)
        return
    }
    EditorialCard(onClick = onOpen, modifier = modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The 16:9 frame sits above the title and preview text.
            ReferenceArtworkFrame(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f),
                overlay = { comparisonVideoArtwork(content, video) },
            )
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(content.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                PreviewText(content, 2)
            }
        }
    }
}
