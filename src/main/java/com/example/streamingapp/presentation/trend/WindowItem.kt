/*
 * Offers the known trend windows as plain-text choices bound to the draft's window field; each
 * pick replaces the draft with a copy.
 */
package com.example.streamingapp.presentation.trend

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.example.streamingapp.R
import com.example.streamingapp.domain.trend.TrendFilters

/** Window selector; offers "24h" when no windows are known. */
internal class WindowItem(
    private val windows: List<String>,
    private val draft: MutableState<TrendFilters>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // With an empty windows list, "24h" is the only option; the selected value is whatever the
        // draft holds, so it may match no option.
        FilterOptions(
            title = stringResource(R.string.trend_window),
            values = windows.ifEmpty { listOf("24h") },
            selected = draft.value.window,
            label = { it },
            onSelect = remember(draft) { { w: String -> draft.value = draft.value.copy(window = w) } }
        )
    }
}
