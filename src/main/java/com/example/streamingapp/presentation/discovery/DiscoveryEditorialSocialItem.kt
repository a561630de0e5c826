/*
 * Wraps EditorialSocialGrid as one lazy-list item and draws nothing when no repository is given.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.editorial.EditorialSocialGrid

@Composable
internal fun LazyItemScope.DiscoveryEditorialSocialItem(
    editorialRepository: EditorialRepository?,
    onEditorialShort: (String) -> Unit,
    contentTab: MutableState<DiscoveryContentTab>,
) {
    // Reels are shown even with no content only on the ALL tab. View-all writes POSTS into the
    // shared tab state, which every reader of contentTab sees.
    editorialRepository?.let { repository ->
        EditorialSocialGrid(
            repository = repository,
            onMediaClick = onEditorialShort,
            showReelsWhenEmpty = contentTab.value == DiscoveryContentTab.ALL,
            onViewAllPosts = { contentTab.value = DiscoveryContentTab.POSTS },
        )
    }
}
