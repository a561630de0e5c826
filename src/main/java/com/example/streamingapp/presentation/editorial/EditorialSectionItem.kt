/*
 * Builds a lazy-list item that shows the cards of one editorial section, with the section title
 * and see-all link hidden.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialFeedPageState
import com.example.streamingapp.data.editorial.browseEditorialSection

/**
 * The section is picked by reading page.value inside the lambda, so it is chosen when the item
 * composes, not when the lambda is built.
 */
internal fun editorialSectionItem(
    content: EditorialContent,
    onContent: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onTitle: (String) -> Unit,
    onShort: (String) -> Unit,
    page: MutableState<EditorialFeedPageState>,
): @Composable LazyItemScope.() -> Unit = {
    EditorialSectionCards(
        browseEditorialSection(content, page.value.section),
        onContent, onPlaylist, onTitle, onShort,
        showTitle = false,
        showAll = false,
    )
}
