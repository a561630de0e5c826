/*
 * Turns plain language codes into facets and binds them to the draft's originalLanguage field; a
 * pick copies the draft with only that field changed.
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

/** Original-language selector; each language code is shown as its own label. */
internal class LanguageItem(
    private val languages: List<String>,
    private val draft: MutableState<TrendFilters>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The facet list is rebuilt on every recomposition; for languages ["en", "fr"] the options
        // are TrendFacet("en", "en") and TrendFacet("fr", "fr"), and a null code is stored as is.
        FacetOptions(
            title = stringResource(R.string.trend_language),
            values = languages.map { TrendFacet(it, it) },
            selectedId = draft.value.originalLanguage,
            onSelect = remember(draft) { { code: String? -> draft.value = draft.value.copy(originalLanguage = code) } }
        )
    }
}
