/*
 * Presents the supplied genre facets and keeps the chosen genre code in the shared draft, updating
 * it by copying the filters with a new genre value.
 */
package com.example.streamingapp.presentation.trend

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.streamingapp.R
import com.example.streamingapp.domain.trend.TrendFacet
import com.example.streamingapp.domain.trend.TrendFilters

/** Genre selector. */
internal class GenreItem(
    private val genres: List<TrendFacet>,
    private val draft: MutableState<TrendFilters>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading draft.value.genre subscribes this row to the state, so an outside change to the
        // draft redraws the selection.
        FacetOptions(
            title = stringResource(R.string.trend_genre),
            values = genres,
            selectedId = draft.value.genre,
            onSelect = remember(draft) { { code: String? -> draft.value = draft.value.copy(genre = code) } }
        )
    }
}
