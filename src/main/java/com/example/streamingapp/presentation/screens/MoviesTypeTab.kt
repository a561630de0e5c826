/*
 * Draws the pill tab for movies. It shows as selected while the shared selectedType state holds
 * SearchType.Movies, and tapping it runs select.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.streamingapp.presentation.theme.CinematicPillTab

internal class MoviesTypeTab(
  private val viewModel: MainViewModel,
  private val selectedType: MutableState<SearchType>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    CinematicPillTab(
      label = "فیلم",
      selected = selectedType.value == SearchType.Movies,
      onClick = remember(viewModel) { { select() } },
    )
  }

  /**
   * Updates the state shared with the other tabs, then tells the view model to search with the
   * type string "movie".
   */
  private fun select() {
    selectedType.value = SearchType.Movies
    viewModel.setSearchType("movie")
  }
}
