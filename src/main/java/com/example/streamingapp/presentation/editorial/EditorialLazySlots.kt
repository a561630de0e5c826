/*
 * Adds one lazy-list row per editorial section, each drawn by EditorialSectionCards, and hands
 * every callback plus the optional playlist sources and repository through unchanged. The browse
 * and social callbacks default to doing nothing, so taps that reach them have no effect unless the
 * caller supplies them.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection

/** Adds one lazy item per editorial section, keyed by the section uid. */
fun LazyListScope.editorialSlots(
    sections: List<EditorialSection>,
    onContent: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onTitle: (String) -> Unit,
    onShort: (String) -> Unit,
    onBrowse: (String) -> Unit = {},
    onSocialProfile: (String) -> Unit = {},
    onSocialReview: (String) -> Unit = {},
    playlistSources: List<EditorialSection> = emptyList(),
    playlistRepository: EditorialRepository? = null,
) {
    // The "editorial:" prefix keeps these keys apart from keys of other items in the same list.
    // Two sections with the same uid would still give duplicate keys, which Compose lazy lists
    // reject.
    items(
        items = sections,
        key = { "editorial:${it.uid}" },
    ) { section ->
        EditorialSectionCards(
            section = section,
            onContent = onContent,
            onPlaylist = onPlaylist,
            onTitle = onTitle,
            onShort = onShort,
            onBrowse = onBrowse,
            onSocialProfile = onSocialProfile,
            onSocialReview = onSocialReview,
            playlistSources = playlistSources,
            playlistRepository = playlistRepository,
        )
    }
}
