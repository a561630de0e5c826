/*
 * Draws one compact poster for the SmartPlaylist at a given index. It finds the editorial preview
 * for that playlist, or builds one from the playlist itself, then passes the preview's cover media
 * and catalog titles to CompactPlaylistPoster at a fixed card width. A click reports the playlist
 * id.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.PlaylistCoverLocation
import com.example.streamingapp.data.editorial.editorialPlaylistCoverMedia
import com.example.streamingapp.data.editorial.editorialPreview
import com.example.streamingapp.domain.model.SmartPlaylist
import com.example.streamingapp.presentation.editorial.CompactPlaylistPoster

@Suppress("FunctionName")
class PlaylistAffinityCard(
    private val items: List<SmartPlaylist>,
    private val editorialPreviews: List<EditorialContent>,
    private val onPlaylistClick: (String) -> Unit,
    private val cardWidth: androidx.compose.ui.unit.Dp,
) {
    @Composable
    fun invoke(item: LazyItemScope, index: Int) {
        // If several previews share the playlist id, the one earliest in editorialPreviews is
        // used.
        val playlist = items[index]
        // Use the editorial preview matching this playlist, or build one from the playlist itself.
        val preview = editorialPreviews.firstOrNull { candidate ->
            candidate.canonicalPlaylistUid == playlist.id
        } ?: playlist.editorialPreview()
        // coverUrl always comes from the playlist's own preview, while coverMedia and
        // posterFallbackUrls come from the matched preview. Each catalog title contributes its
        // posterUrl, or else its backdropUrl, or else nothing: titles (p1, b1), (null, b2) and
        // (null, null) give [p1, b2].
        CompactPlaylistPoster(
            playlistId = playlist.id,
            title = playlist.title,
            itemCount = playlist.items.size,
            coverUrl = playlist.editorialPreview().coverUrl,
            onClick = { onPlaylistClick(playlist.id) },
            modifier = Modifier.width(cardWidth),
            coverMedia = preview.editorialPlaylistCoverMedia(),
            coverLocation = PlaylistCoverLocation.AFFINITY,
            posterFallbackUrls = preview.catalogTitles.mapNotNull { candidate ->
                candidate.posterUrl ?: candidate.backdropUrl
            },
        )
    }
}
