/*
 * Draws the pill tab that selects every search type. It shows as selected while the shared
 * selectedType state holds SearchType.All, and tapping it runs select.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.streamingapp.presentation.theme.CinematicPillTab

internal class AllTypeTab(
  private val viewModel: MainViewModel,
  private val selectedType: MutableState<SearchType>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    CinematicPillTab(
      label = "همه",
      selected = selectedType.value == SearchType.All,
      onClick = remember(viewModel) { { select() } },
    )
  }

  /**
   * Sets the shared state first so each tab re-reads it and shows the new selection, then passes
   * null to setSearchType.
   */
  private fun select() {
    selectedType.value = SearchType.All
    viewModel.setSearchType(null)
  }
}
