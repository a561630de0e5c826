/*
 * Renders a titled, horizontally scrolling row of discovery playlists: each card shows an
 * editorial poster and, when the playlist has an owner name, a small avatar-and-name row beneath
 * it. Nothing is drawn for an empty list. Card width comes from the measured row width, so two
 * cards are visible at once. Each card derives its editorial preview and passes both its cover URL
 * and cover media to the poster. Taps leave through onOpen with the playlist id and through
 * onProfile with the owner uid.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.PlaylistCoverLocation
import com.example.streamingapp.data.editorial.editorialPlaylistCoverMedia
import com.example.streamingapp.data.editorial.editorialPreview
import com.example.streamingapp.domain.discovery.DiscoveryPlaylist
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.editorial.CompactPlaylistPoster

@Composable
fun PublicUserPlaylistCarousel(
    title: String,
    playlists: List<DiscoveryPlaylist>,
    onOpen: (String) -> Unit,
    onProfile: (String) -> Unit = {},
) {
    // Returning before the Column means neither the title nor the vertical padding is emitted for
    // an empty list.
    if (playlists.isEmpty()) return

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Two cards fit the width, minus side padding and the gap between them
            val cardWidth = (maxWidth - 42.dp) / 2
            // On a 360 dp wide row, 42 dp covers the 16 dp content padding on each side plus one
            // 10 dp gap, giving cards of (360 - 42) / 2 = 159 dp; further cards scroll in from the
            // right.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying by id keeps each card's state with its playlist when the list changes, so
                // ids must be unique, since LazyRow throws on duplicate keys; a null contentType
                // puts every card in one shared type.
                items(playlists, key = { it.id }, contentType = { null }) { playlist ->
                    val content = playlist.editorialPreview()
                    Column(
                        modifier = Modifier.width(cardWidth),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The posters of the playlist's items, in list order, are handed over as
                        // fallback images alongside the editorial cover.
                        CompactPlaylistPoster(
                            uid = playlist.id,
                            title = playlist.title,
                            count = playlist.itemCount,
                            cover = content.coverUrl,
                            onOpen = { onOpen(playlist.id) },
                            modifier = Modifier.fillMaxWidth(),
                            coverMedia = editorialPlaylistCoverMedia(content),
                            location = PlaylistCoverLocation.AFFINITY,
                            fallbackPosters = playlist.items.map { it.posterUrl },
                        )
                        // The owner row appears only when ownerDisplayName is non-null; a blank
                        // name still produces a row.
                        playlist.ownerDisplayName?.let { ownerName ->
                            val ownerUid = playlist.ownerUserUid
                            // Both conditions must hold: canOpenOwnerProfile true with a uid of ""
                            // or "  " still leaves the row unclickable.
                            val canOpenProfile = playlist.canOpenOwnerProfile && !ownerUid.isNullOrBlank()
                            // The trailing Unit fixes the lambda's type to () -> Unit for
                            // clickable, since ownerUid?.let(onProfile) alone yields Unit?.
                            val openProfile = {
                                ownerUid?.let(onProfile)
                                Unit
                            }
                            // While disabled the row ignores taps, so openProfile only runs when
                            // ownerUid is non-blank.
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable(
                                    enabled = canOpenProfile,
                                    onClick = openProfile,
                                ),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(7.dp),
                            ) {
                                // The id is built from the playlist id, so each owner avatar gets
                                // its own per-playlist id rather than one tied to the owner.
                                MovieBoxImage(
                                    stableKey = "playlist-owner-${playlist.id}",
                                    title = ownerName,
                                    modifier = Modifier
                                        .size(28.dp)
                                        .clip(CircleShape),
                                    remoteUrl = playlist.ownerAvatarUrl,
                                )
                                Text(
                                    text = ownerName,
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
