/*
 * Draws the lazy-list chip at index from a (type, label) pair, selected when the shared draft's
 * contentType equals that type.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AdvancedCatalogContentTypeChips(
    private val items: List<Pair<String, String>>,
    private val draft: MutableState<AdvancedCatalogDraft>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val (type, label) = items[index]
        val selected = draft.value.contentType == type
        // Keyed on draft and type, so recomposition reuses the same click handler until either one
        // changes.
        val onContentTypeClick = remember(draft, type) { contentTypeClick(type, draft) }
        FilterChip(
            selected = selected,
            onClick = onContentTypeClick,
            label = { filterChipLabel(label) }
        )
    }
}
