/*
 * Shows every TrendContentType entry as a choice, marks the one held in the shared draft, and
 * writes a pick back into that draft.
 */
package com.example.streamingapp.presentation.trend

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.streamingapp.R
import com.example.streamingapp.domain.trend.TrendContentType
import com.example.streamingapp.domain.trend.TrendFilters

/** Content-type selector. */
internal class ContentTypeItem(private val draft: MutableState<TrendFilters>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // remember(draft) keeps one callback for each state object; a pick replaces the whole
        // TrendFilters with a copy, so Compose sees a new value, and only contentType changes.
        FilterOptions(
            title = stringResource(R.string.trend_content_type),
            values = TrendContentType.entries,
            selected = draft.value.contentType,
            label = TrendContentTypeLabel,
            onSelect = remember(draft) { { type: TrendContentType -> draft.value = draft.value.copy(contentType = type) } }
        )
    }
}
