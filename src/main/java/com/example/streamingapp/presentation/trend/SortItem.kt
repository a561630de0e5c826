/*
 * Lists every TrendSort entry, titled by sortTitle, and keeps the chosen one in the draft's sort
 * field.
 */
package com.example.streamingapp.presentation.trend

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.streamingapp.R
import com.example.streamingapp.domain.trend.TrendFilters
import com.example.streamingapp.domain.trend.TrendSort

/** Sort selector. */
internal class SortItem(private val draft: MutableState<TrendFilters>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The onSelect lambda is remembered per draft, so recompositions reuse it; each choice
        // swaps in a copy of the filters with only sort changed, leaving the other fields intact.
        FilterOptions(
            title = stringResource(R.string.trend_sort),
            values = TrendSort.entries,
            selected = draft.value.sort,
            label = { sortTitle(it) },
            onSelect = remember(draft) { { sort: TrendSort -> draft.value = draft.value.copy(sort = sort) } }
        )
    }
}
