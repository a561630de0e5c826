/*
 * Fetches the cinematic taste profile from the repository and exposes the outcome as a read-only
 * state flow. Loading starts as soon as the view model is created.
 */
package com.example.streamingapp.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.streamingapp.domain.repository.MovieRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CinematicTasteViewModel(
    private val repository: MovieRepository
) : ViewModel() {
    private val _state = MutableStateFlow<CinematicTasteState>(CinematicTasteState.Loading)
    val state: StateFlow<CinematicTasteState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Every call resets to Loading, so a retry shows progress again instead of the
            // previous error.
            _state.value = CinematicTasteState.Loading
            runCatching { repository.getCinematicTasteProfile() }
                .onSuccess { _state.value = CinematicTasteState.Content(it) }
                .onFailure {
                    // Any failure is replaced by one fixed message, and the exception itself is
                    // not kept.
                    _state.value = CinematicTasteState.Error("\u062f\u0631\u06cc\u0627\u0641\u062a \u0633\u0644\u06cc\u0642\u0647\u0654 \u0633\u06cc\u0646\u0645\u0627\u06cc\u06cc \u0645\u0645\u06a9\u0646 \u0646\u0634\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.")
                }
        }
    }
}
