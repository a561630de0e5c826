/*
 * Draws one category filter chip in a lazy list slot. The item at index is cast to Category and
 * shown selected when the draft's categoryIds holds its id. Its click handler is remembered per
 * draft and category.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.streamingapp.domain.model.Category

class CategoryItemContent(
    private val items: List<*>,
    private val draft: MutableState<*>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // A non-Category item throws ClassCastException, and an index outside items throws
        // IndexOutOfBoundsException.
        val category = items[index] as Category
        val selected = advancedCatalogFilterDialogDraft(draft).categoryIds.contains(category.id)
        // Keyed on draft and category, so the toggle is built again only when one of them changes,
        // not on every recomposition.
        val onClick = remember(draft, category) { CategoryChipToggle(category, draft) }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { CategoryChipLabel(category) },
        )
    }
}
