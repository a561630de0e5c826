/*
 * Renders one editorial section as cards. invoke takes the EditorialSection at the given index and
 * hands it to EditorialSectionCards, along with all eight click callbacks unchanged.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.data.editorial.EditorialSection
import com.example.streamingapp.presentation.editorial.EditorialSectionCards

/**
 * The index must refer to this items list, because sections are looked up by position and an
 * out-of-range index throws.
 */
@Suppress("FunctionName")
class HomeEditorialSectionTwo(
    private val items: List<EditorialSection>,
    private val onEditorialContent: (com.example.streamingapp.data.editorial.EditorialContent?) -> Unit,
    private val onEditorialPlaylist: (com.example.streamingapp.domain.model.SmartPlaylist?) -> Unit,
    private val onEditorialTitle: (MediaTitle?) -> Unit,
    private val onEditorialShort: (FeedShort?) -> Unit,
    private val onEditorialBrowse: (String?) -> Unit,
    private val onEditorialProfile: (String?) -> Unit,
    private val onEditorialReview: (com.example.streamingapp.data.editorial.EditorialContent?) -> Unit,
) {
    @Composable
    fun invoke(item: LazyItemScope, index: Int) {
        // Each callback is forwarded untouched and takes a nullable argument, so every handler has
        // to accept null.
        EditorialSectionCards(
            section = items[index],
            onContentClick = onEditorialContent,
            onPlaylistClick = onEditorialPlaylist,
            onTitleClick = onEditorialTitle,
            onShortClick = onEditorialShort,
            onBrowseTarget = onEditorialBrowse,
            onPersonClick = onEditorialProfile,
            onReviewClick = onEditorialReview,
        )
    }
}
