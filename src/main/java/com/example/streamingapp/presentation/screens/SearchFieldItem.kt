/*
 * Draws the search box as a single-line outlined field whose text lives in the caller's query
 * state, so the text survives recomposition of the item. Each keystroke writes that state and
 * immediately starts a search on the view model. Pressing the keyboard's search action records the
 * query. It then either searches again or applies the current catalog filter with the query merged
 * into it.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.CatalogFilter

/** Search text field shown as the first item of the search screen list. */
internal class SearchFieldItem(
    private val viewModel: MainViewModel,
    private val uiState: State<StreamingUiState>,
    private val query: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Through the delegate, reading and assigning searchQuery go straight to the MutableState
        // passed in by the caller.
        var searchQuery by query
        OutlinedTextField(
            value = searchQuery,
            onValueChange = remember(viewModel) {
                { it: String ->
                    searchQuery = it
                    // A search is started on every change, including a change that leaves the text
                    // empty.
                    viewModel.search(it)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp),
            label = ComposableSingletonsScreens.searchFieldLabel,
            singleLine = true,
            shape = RoundedCornerShape(18.dp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = remember<KeyboardActionScope.() -> Unit>(viewModel, uiState) {
                    {
                    // Reading searchQuery through the delegate at press time gives the latest
                    // text, even though this lambda is remembered across recompositions.
                    viewModel.recordSearchQuery(searchQuery)
                    val current = uiState.value
                    // copy keeps every other field of the current filter and replaces only the
                    // query.
                    val updated = current.catalogFilter.copy(query = searchQuery)
                    // A filter that only carries the query is handled as a plain search.
                    if (updated == CatalogFilter(query = searchQuery)) {
                        viewModel.search(searchQuery)
                    } else {
                        // This branch is reached when the merged filter is not equal to a filter
                        // built from the query alone.
                        viewModel.applyCatalogFilter(updated)
                    }
                    }
                },
            ),
        )
    }
}
