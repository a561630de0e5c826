/*
 * Loads the watch history from the repository, sorts it newest first, and publishes it as one
 * state flow with a filter the user can change. Every change goes through `update`, and `filtered`
 * is rebuilt from `all` whenever the list or the filter changes, so the two stay in step. Loading
 * starts when the view model is created. Filter changes apply at once, while loading and deletion
 * run as coroutines in the view-model scope.
 */
package com.example.streamingapp.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.WatchHistoryItem
import com.example.streamingapp.domain.model.WatchHistoryItemType
import com.example.streamingapp.domain.repository.MovieRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WatchHistoryViewModel(
  private val repo: MovieRepository
) : ViewModel() {

  private val _state = MutableStateFlow(WatchHistoryUiState())
  val state: StateFlow<WatchHistoryUiState> = _state.asStateFlow()

  init {
    load()
  }

  fun load() {
    viewModelScope.launch {
      // Clears any earlier error so a retry starts clean, and keeps the filter that was already
      // chosen.
      _state.update { it.copy(isLoading = true, error = null) }
      try {
        val items = repo.getWatchHistory()
          .sortedByDescending { it.lastWatchedAt }
        // Reads activeFilter inside the update so that a filter chosen while the request was
        // running still applies to the new list.
        _state.update { current ->
          current.copy(
            isLoading = false,
            all = items,
            filtered = applyFilter(items, current.activeFilter)
          )
        }
      } catch (e: Exception) {
        // On failure the earlier lists stay as they were, and only the loading flag and the error
        // message change.
        _state.update { it.copy(isLoading = false, error = persianUserError(e)) }
      }
    }
  }

  fun setFilter(filter: HistoryFilter) {
    _state.update {
      it.copy(
        activeFilter = filter,
        filtered = applyFilter(it.all, filter)
      )
    }
  }

  fun delete(historyId: String) {
    viewModelScope.launch {
      try {
        val ok = repo.deleteWatchHistoryItem(historyId)
        // A false result leaves the state unchanged and shows no error.
        if (!ok) return@launch
        _state.update { current ->
          val updated = current.all.filterNot { it.id == historyId }
          current.copy(
            all = updated,
            filtered = applyFilter(updated, current.activeFilter),
            error = null
          )
        }
      } catch (e: Exception) {
        _state.update { it.copy(error = persianUserError(e)) }
      }
    }
  }

  private fun applyFilter(items: List<WatchHistoryItem>, filter: HistoryFilter): List<WatchHistoryItem> =
    when (filter) {
      HistoryFilter.ALL -> items
      HistoryFilter.MOVIES -> items.filter { it.type == WatchHistoryItemType.MOVIE }
      HistoryFilter.SERIES -> items.filter { it.type == WatchHistoryItemType.SERIES_EPISODE }
      // Half-done means started past 5% but not completed, so an item at 0.03 counts as unstarted
      // and is left out.
      HistoryFilter.HALF_DONE -> items.filter { !it.isCompleted && it.progressFraction > 0.05f }
      HistoryFilter.COMPLETED -> items.filter { it.isCompleted }
    }
}
