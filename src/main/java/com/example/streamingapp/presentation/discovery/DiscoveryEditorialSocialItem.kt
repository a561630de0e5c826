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
    // The ALL tab shows a four-item preview. Its load-more writes POSTS into the shared tab state,
    // which every reader of contentTab sees.
    editorialRepository?.let { repository ->
        EditorialSocialGrid(
            repository = repository,
            onOpen = onEditorialShort,
            preview = contentTab.value == DiscoveryContentTab.ALL,
            onLoadMore = { contentTab.value = DiscoveryContentTab.POSTS },
        )
    }
}
