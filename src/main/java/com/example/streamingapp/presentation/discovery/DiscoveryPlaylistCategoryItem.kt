/*
 * Wraps PlaylistCategoryWindows as one lazy-list item and draws nothing when the repository is
 * null. A category tap goes straight to the caller's onPlaylistCategory callback.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistCategory
import com.example.streamingapp.presentation.editorial.PlaylistCategoryWindows

@Composable
internal fun LazyItemScope.DiscoveryPlaylistCategoryItem(
    editorialRepository: EditorialRepository?,
    onPlaylistCategory: (PlaylistCategory) -> Unit,
    contentTab: MutableState<DiscoveryContentTab>,
) {
    // The ALL tab shows the first categories and the playlists tab all of them. View-all moves the
    // shared tab to PLAYLISTS, the same target the comparison item uses.
    editorialRepository?.let { repository ->
        PlaylistCategoryWindows(
            repository = repository,
            onCategory = onPlaylistCategory,
            showAll = contentTab.value != DiscoveryContentTab.ALL,
            onSeeAll = { contentTab.value = DiscoveryContentTab.PLAYLISTS },
        )
    }
}
