/*
 * A full-width text button in a lazy list that asks the view model for more search results and
 * shows LoadMoreLabel.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.LoadMoreButton(viewModel: MainViewModel, state: State<StreamingUiState>) {
    TextButton(
        onClick = { viewModel.loadMoreSearch() },
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.value.isLoadingMoreSearch,
    ) { LoadMoreLabel(state) }
}
