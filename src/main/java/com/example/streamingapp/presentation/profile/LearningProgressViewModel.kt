/*
 * Loads the user's learning statistics for the profile card and the learning-progress screen into
 * one LearningProgressUiState flow; loading starts when the view model is created.
 */
package com.example.streamingapp.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.LearningRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds one state flow. Only load writes to it, and the screens read it through the read-only
 * `state`.
 */
class LearningProgressViewModel(
    private val repo: LearningRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(LearningProgressUiState())
    val state: StateFlow<LearningProgressUiState> = _state.asStateFlow()

    /**
     * Loading starts at construction, so no caller has to trigger the first fetch.
     */
    init { load() }

    /**
     * Every call launches a separate fetch in viewModelScope, and calls are not merged. If two run
     * at once, whichever finishes last writes the final stats or error.
     */
    fun load() {
        viewModelScope.launch {
            // Clears the error but keeps any stats already present. This is why the screen keeps
            // showing old data during a reload.
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val stats = repo.getLearningStats()
                _state.update { it.copy(isLoading = false, stats = stats) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other failure is mapped to a Persian message with persianUserError, and the
                // previous stats are kept.
                _state.update { it.copy(isLoading = false, error = e.persianUserError()) }
            }
        }
    }
}
