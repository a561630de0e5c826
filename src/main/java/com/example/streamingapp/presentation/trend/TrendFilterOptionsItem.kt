/*
 * Shows every TrendMode as a filter option and writes each pick into the draft MutableState, which
 * recomposes the options with the new selection.
 */
package com.example.streamingapp.presentation.trend

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.example.streamingapp.R
import com.example.streamingapp.domain.trend.TrendFilters
import com.example.streamingapp.domain.trend.TrendMode
import com.example.streamingapp.domain.trend.TrendSort

internal class TrendFilterOptionsItem(
    private val draftDelegate: MutableState<TrendFilters>
) {
    @Composable
    operator fun invoke(it: LazyItemScope) {
        // Each selection builds a new TrendFilters with copy, so the other draft fields stay as
        // they were; picking GLOBAL_FILTER and then another mode leaves sort at TREND rather than
        // restoring the earlier sort.
        FilterOptions(
            title = stringResource(R.string.trend_mode),
            values = TrendMode.entries,
            selected = draftDelegate.value.mode,
            label = TrendModeLabel,
            onSelect = { mode ->
                // The global filter always sorts by trend; other modes keep the chosen sort.
                draftDelegate.value = draftDelegate.value.copy(
                    mode = mode,
                    sort = if (mode == TrendMode.GLOBAL_FILTER) TrendSort.TREND else draftDelegate.value.sort
                )
            }
        )
    }
}
