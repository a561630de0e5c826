/*
 * Immutable snapshot of the watch-history screen, starting in the loading state with empty lists
 * and the ALL filter.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.WatchHistoryItem

data class WatchHistoryUiState(
  val isLoading: Boolean = true,
  val all: List<WatchHistoryItem> = emptyList(),
  val filtered: List<WatchHistoryItem> = emptyList(),
  val activeFilter: HistoryFilter = HistoryFilter.ALL,
  val error: String? = null
)
