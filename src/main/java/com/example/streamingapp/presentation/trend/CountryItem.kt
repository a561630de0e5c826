/*
 * Binds the production-country facet list to the draft: the draft's productionCountry code marks
 * the current choice, and a selection copies the filters with that code.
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

/** Production-country selector. */
internal class CountryItem(
    private val countries: List<TrendFacet>,
    private val draft: MutableState<TrendFilters>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The callback accepts a nullable code and stores it unchanged, so a null passed by
        // FacetOptions leaves productionCountry null in the draft.
        FacetOptions(
            title = stringResource(R.string.trend_country),
            values = countries,
            selectedId = draft.value.productionCountry,
            onSelect = remember(draft) { { code: String? -> draft.value = draft.value.copy(productionCountry = code) } }
        )
    }
}
