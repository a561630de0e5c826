/*
 * Picks the load-more button's text from the shared search UI state.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun RowScope.LoadMoreLabel(state: State<StreamingUiState>) {
    // Reading state.value subscribes the label to the state, so the text switches between the
    // loading and show-more-results wording whenever isLoadingMoreSearch changes.
    Text(if (state.value.isLoadingMoreSearch) "در حال دریافت…" else "نمایش بیشتر نتایج")
}
