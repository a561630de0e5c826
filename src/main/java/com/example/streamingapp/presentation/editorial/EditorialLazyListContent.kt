/*
 * Adds one lazy list item per feed section, and each item renders EditorialSectionListItem with
 * the six navigation callbacks passed through unchanged. Sections appear in the order the page
 * state lists them.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyListScope
import com.example.streamingapp.data.editorial.EditorialFeedPageState

internal fun LazyListScope.editorialLazyListContent(
    pageState: EditorialFeedPageState?,
    onContent: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onTitle: (String) -> Unit,
    onShort: (String) -> Unit,
    onSocialProfile: (String) -> Unit,
    onSocialReview: (String) -> Unit,
) {
    // A null page state adds no items, so the list stays empty until a page exists.
    pageState ?: return
    pageState.sections.forEach { section ->
        item {
            EditorialSectionListItem(
                section = section,
                onContent = onContent,
                onPlaylist = onPlaylist,
                onTitle = onTitle,
                onShort = onShort,
                onSocialProfile = onSocialProfile,
                onSocialReview = onSocialReview,
            )
        }
    }
}
