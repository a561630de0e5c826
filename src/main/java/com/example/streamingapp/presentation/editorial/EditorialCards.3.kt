/*
 * Renders a playlist-style editorial card from one EditorialContent: a heading, preview text, a
 * numbered list of story rows, then a play-all button. Rows come from the content's story preview
 * or, when that is empty, from at most four playlist items. Tapping a row reports its title uid
 * through onTitleClick, and the button calls onViewAll.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialStoryTitle
import com.example.streamingapp.data.editorial.visiblePreviewNote
import com.example.streamingapp.presentation.theme.CinematicPalette

// Playlist story card: a title, a preview, up to a list of story rows and a button.
@Composable
private fun PlaylistStoryCard(
    content: EditorialContent,
    onViewAll: () -> Unit,
    onTitleClick: (String) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(content.title, fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 23.sp)
            PreviewText(content)
            // Without a story preview, fall back to the first playlist items.
            val storyItems = content.storyPreview.ifEmpty {
                // When playlist is null, orEmpty yields no rows, so only the heading, preview and
                // button show. With six playlist items, take(4) gives four rows. Every fallback
                // row is marked available, so only a null resolved title can disable its click.
                content.playlist?.items.orEmpty().take(4).map { EditorialStoryTitle(content.title(it.titleUid), note = it.note, spoiler = it.spoiler, available = true) }
            }
            storyItems.forEachIndexed { index, item ->
                ReferenceArtworkRow(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(enabled = item.available && item.title != null) { item.title?.let { onTitleClick(it.uid) } },
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The placeholder box has the poster's 64 by 88 size, so rows without a title
                    // keep the same height and text alignment.
                    if (item.title != null) Poster(item.title, Modifier.size(64.dp, 88.dp)) else Box(Modifier.size(64.dp, 88.dp).background(CinematicPalette.elevated, RoundedCornerShape(10.dp)))
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Numbering is one-based from the list position, so the first row reads
                        // "1.". A null title shows the fixed fallback label instead.
                        Text("${index + 1}. ${item.title?.title ?: "عنوان در دسترس نیست"}", fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        val visibleNote = visiblePreviewNote(item.note, item.spoiler)
                        // A null from visiblePreviewNote drops the note line entirely rather than
                        // rendering empty text.
                        if (visibleNote != null) {
                            Text(visibleNote, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, lineHeight = 19.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                // The divider follows every row, including the last one before the button.
                HorizontalDivider(thickness = 0.5.dp, color = editorialOutline.copy(alpha = 0.6f))
            }
            TextButton(onClick = onViewAll) { Text("پخش کل فهرست", fontWeight = FontWeight.Bold) }
        }
    }
}
