/*
 * Draws the search-history block inside a lazy list: a header row with a bold title and a clear
 * button, then a horizontally scrolling row of recent queries. The queries are read from the
 * observed UI state on each composition. The view model and the shared query text are passed on to
 * helper builders that supply the click behaviour.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class SearchHistoryItem(
	private val state: State<StreamingUiState>,
	private val viewModel: MainViewModel,
	private val query: MutableState<String>,
) {

	@Composable
	operator fun invoke(scope: LazyItemScope) {
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.SpaceBetween,
			verticalAlignment = Alignment.CenterVertically
		) {
			Text(
				text = "جستجوهای شما",
				style = MaterialTheme.typography.titleMedium,
				fontWeight = FontWeight.Bold
			)
			TextButton(
				onClick = remember(viewModel) { textButtonAction(viewModel) },
				content = { Text(text = "پاک کردن") }
			)
		}

		LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
			// Reading state.value here ties this row's content to the current list, so an empty
			// list simply yields an empty row.
			val recentSearchQueries = state.value.recentSearchQueries
			// Each query string is its own key, so the list must not contain duplicate strings,
			// because lazy lists require unique keys.
			items(recentSearchQueries, key = { it }) { recentQuery ->
				recentSearchQueryItem(recentQuery, viewModel, query)
			}
		}
	}
}
