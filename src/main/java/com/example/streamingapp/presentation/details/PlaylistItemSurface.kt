/*
 * Renders one playlist entry as a card row with an index badge, poster, title, a meta line, a note
 * link, an optional watch-progress label, a play button and, for editable playlists, an owner
 * menu. PlaylistItemSurface takes all data and callbacks in its constructor and draws them only
 * when invoked, so it must be called from a composable context. The variant string switches the
 * styling: "WATCH_JOURNEY" adds a filled background and progress text, while "USER" keeps the
 * badge unfilled. Every callback receives the title's titleUid, except onNote and onWrite, which
 * receive the whole SocialTitleInteraction.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon

import com.example.streamingapp.data.editorial.EditorialWatchState
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.presentation.components.catalogTitleLabel
import com.example.streamingapp.presentation.theme.CinematicPalette
import com.example.streamingapp.presentation.theme.toPersianDigits

internal class PlaylistItemSurface(
    private val variant: String,
    private val onTitle: (String) -> Unit,
    private val title: SocialTitleInteraction,
    private val watched: EditorialWatchState?,
    private val onPlay: (String) -> Unit,
    private val playlist: SocialPlaylistDetail,
    private val onWrite: (SocialTitleInteraction) -> Unit,
    private val onRemove: (String) -> Unit,
    private val index: Int,
    private val onNote: (SocialTitleInteraction) -> Unit
) {
    @Composable
    operator fun invoke() {
        // The outer surface is transparent for every variant except "WATCH_JOURNEY", which gets a
        // fixed fill color.
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            shape = RoundedCornerShape(14.dp),
            color = if (variant == "WATCH_JOURNEY") CinematicPalette.surface else Color.Transparent
        ) {
            // A tap anywhere on the row opens the title through onTitle, while the play button and
            // the owner menu handle their own taps.
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onTitle(title.titleUid) }.padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Surface(
                    shape = CircleShape,
                    color = if (variant == "USER") Color.Transparent else if (watched?.completed == true) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                ) { PlaylistIndexBadge(index = index) }
                DetailPoster(item = title, modifier = Modifier.size(width = 64.dp, height = 92.dp))
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    Text(text = catalogTitleLabel(title.titleUid, title.title), fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // Null parts are dropped before joining, so a title with only a year shows
                    // just the year, and one with nothing shows empty text. The duration must be
                    // positive: 5400 seconds gives "1h 30m", 90 gives "0h 1m", and 0 is left out.
                    Text(text = listOfNotNull(title.year?.let { it.toPersianDigits() }, title.durationSeconds?.takeIf { it > 0 }?.let { "${it / 3600}h ${(it % 3600) / 60}m" }, title.imdbRating?.let { "★ $it" }).joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    PlaylistNoteLink(item = title, onNote = onNote)
                    // Progress text appears only for "WATCH_JOURNEY" with a known watch state.
                    if (variant == "WATCH_JOURNEY" && watched != null) {
                        val watchLabel = when {
                            watched.completed -> "تماشا شده ✓"
                            // Completion takes precedence over progress. The in-progress label
                            // adds season and episode only when a season is set, with a dash for a
                            // missing episode. A title with zero progress that is not completed
                            // gets no label.
                            watched.progressSeconds > 0 -> "در حال تماشا" + (watched.season?.let { " · فصل $it، قسمت ${watched.episode ?: "—"}" }.orEmpty())
                            else -> null
                        }
                        watchLabel?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary) }
                    }
                }
                IconButton(onClick = { onPlay(title.titleUid) }) { PlaylistItemIcon(title = title) }
                // Editing is offered only to the owner of a playlist that has no editorial
                // metadata and is not app-owned. The menu's share action calls onWrite with the
                // whole title.
                if (playlist.isOwner && playlist.editorialMetadata == null && !playlist.ownerIsApp) OwnedPlaylistTitleMenu(title = title.title, onWrite = { onWrite(title) }, onRemove = { onRemove(title.titleUid) })
            }
        }
    }
}

/** The title's place in the playlist, counted from one. */
@Composable
private fun PlaylistIndexBadge(index: Int) {
    Text((index + 1).toPersianDigits(), modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), fontWeight = FontWeight.Bold)
}

/** The play button's icon for a title. */
@Composable
private fun PlaylistItemIcon(title: SocialTitleInteraction) {
    Icon(Icons.Outlined.PlayArrow, contentDescription = "پخش ${title.title}")
}
