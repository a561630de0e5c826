/*
 * Represents the home screen's states as a sealed set, so a `when` over them must cover loading,
 * success, error and empty.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.SmartPlaylist

sealed class HomeSectionsState {
  data object Loading : HomeSectionsState()

  /**
   * Defaults mean a complete, fresh load; a non-empty failedSources, isStale or isRefreshing
   * qualifies the sections being shown.
   */
  data class Success(
      val sections: List<HomeSection>,
      val playlists: List<SmartPlaylist> = emptyList(),
      val presentationContext: String,
      val failedSources: Set<String> = emptySet(),
      val isStale: Boolean = false,
      val isRefreshing: Boolean = false,
  ) : HomeSectionsState()

  data class Error(
      val message: String,
  ) : HomeSectionsState()

  data object Empty : HomeSectionsState()
}
