/*
 * Renders one feed section as cards inside a lazy list item, forwarding the six navigation
 * callbacks unchanged.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.data.editorial.EditorialPagination
import com.example.streamingapp.data.editorial.EditorialSection

@Composable
internal fun LazyItemScope.EditorialSectionListItem(
    section: EditorialSection,
    onContent: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onTitle: (String) -> Unit,
    onShort: (String) -> Unit,
    onSocialProfile: (String) -> Unit,
    onSocialReview: (String) -> Unit,
) {
    // The cards get a copy whose pagination is a default-constructed EditorialPagination, while
    // every other field and the stored section itself stay as they were.
    EditorialSectionCards(
        section = section.copy(pagination = EditorialPagination()),
        onContent = onContent,
        onPlaylist = onPlaylist,
        onTitle = onTitle,
        onShort = onShort,
        onSocialProfile = onSocialProfile,
        onSocialReview = onSocialReview,
    )
}
