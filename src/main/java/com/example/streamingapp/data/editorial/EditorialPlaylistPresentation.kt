/*
 * Turns editorial layouts and domain playlists into the section and content shapes the app
 * renders. Home sections drop every playlist. Playlist sections are grouped by variant instead,
 * and both playlist types become PLAYLIST-kind content with preview titles.
 */
package com.example.streamingapp.data.editorial

import com.example.streamingapp.domain.discovery.DiscoveryPlaylist
import com.example.streamingapp.domain.model.SmartPlaylist

/**
 * Playlists are filtered out before distinctBy, so a dropped PLAYLIST section never hides a later
 * section with the same uid. sortedBy is stable, so equal positions keep their layout order.
 */
fun homeEditorialSections(layout: EditorialLayout): List<EditorialSection> =
    layout.sections
        .filter { it.kind != "PLAYLIST" }
        .map { section ->
            section.copy(items = section.items.filter { it.kind != "PLAYLIST" })
        }
        .distinctBy { it.uid }
        .sortedBy { it.position }

// Playlist sections sharing a variant are merged into the first one, keeping one item per canonical playlist.
fun discoveryPlaylistGroups(sections: List<EditorialSection>): List<EditorialSection> {
    // Maps each variant to the index of its first PLAYLIST section in result. The key is nullable,
    // so sections without a variant also merge into one group.
    val grouped = linkedMapOf<String?, Int>()
    val result = mutableListOf<EditorialSection>()
    sections.forEach { section ->
        val existingIndex = if (section.kind == "PLAYLIST") grouped[section.variant] else null
        if (existingIndex == null) {
            if (section.kind == "PLAYLIST") grouped[section.variant] = result.size
            result += section
        } else {
            val previous = result[existingIndex]
            result[existingIndex] = previous.copy(
                items = (previous.items + section.items).distinctBy {
                    it.canonicalPlaylistUid ?: it.uid
                }
            )
        }
    }
    return result
}

fun SmartPlaylist.editorialPreview(): EditorialContent =
    EditorialContent(
        uid = id,
        kind = "PLAYLIST",
        title = title,
        teaser = explanation ?: subtitle,
        canonicalPlaylistUid = id,
        coverUrl = items.firstOrNull()?.movie?.let { it.backdropUrl.ifBlank { it.posterUrl } },
        playlist = EditorialPlaylist(
            items = items.map { EditorialPlaylistItem(titleUid = it.movie.id) },
            itemCount = items.size
        ),
        catalogTitles = items.map {
            EditorialTitle(
                uid = it.movie.id,
                type = it.movie.type,
                title = it.movie.title,
                posterUrl = it.movie.posterUrl.ifBlank { it.movie.thumbnailUrl },
                backdropUrl = it.movie.backdropUrl
            )
        }
    )

fun DiscoveryPlaylist.editorialPreview(): EditorialContent =
    EditorialContent(
        uid = editorialMetadata?.contentUid ?: id,
        kind = "PLAYLIST",
        title = title,
        teaser = subtitle.orEmpty(),
        canonicalPlaylistUid = id,
        coverUrl = bannerUrl?.takeIf { it.isNotBlank() } ?: items.firstOrNull()?.posterUrl,
        playlist = EditorialPlaylist(
            items = items.map { EditorialPlaylistItem(titleUid = it.content.publicContentUid) },
            itemCount = itemCount,
            cover = editorialMetadata?.cover
        ),
        revision = editorialMetadata?.revision ?: 0,
        spoiler = editorialMetadata?.spoiler ?: "NONE",
        media = editorialMetadata?.coverAssets.orEmpty(),
        catalogTitles = items.map {
            EditorialTitle(
                uid = it.content.publicContentUid,
                title = it.title,
                posterUrl = it.posterUrl
            )
        }
    )
