/*
 * Wraps a playlist's related editorial content as a single editorial section and hands it to the
 * shared card renderer inside a lazy-list item.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialPagination
import com.example.streamingapp.data.editorial.EditorialSection
import com.example.streamingapp.presentation.editorial.EditorialSectionCards

@Composable
private fun LazyItemScope.RelatedEditorialItem(
    collectionId: String,
    relatedEditorial: List<EditorialContent>,
    relatedEditorialPagination: EditorialPagination,
    onEditorialContent: (String) -> Unit,
    onTitleClick: (String) -> Unit,
    onEditorialShort: (String) -> Unit,
    onEditorialBrowse: () -> Unit
) {
    // The section id is "related_" plus the collection id, so collection abc gives related_abc,
    // and the title is a fixed string. The third callback is a no-op. The onBrowse lambda ignores
    // its argument and calls onEditorialBrowse.
    EditorialSectionCards(
        EditorialSection(
            uid = "related_$collectionId",
            title = "\u062f\u0631\u0628\u0627\u0631\u0647\u0654 \u0627\u06cc\u0646 \u067e\u0644\u06cc\u200c\u0644\u06cc\u0633\u062a \u062f\u0631 \u0633\u06cc\u0646\u0645\u0627",
            items = relatedEditorial,
            pagination = relatedEditorialPagination
        ),
        onEditorialContent,
        {},
        onTitleClick,
        onEditorialShort,
        onBrowse = { _ -> onEditorialBrowse() }
    )
}
