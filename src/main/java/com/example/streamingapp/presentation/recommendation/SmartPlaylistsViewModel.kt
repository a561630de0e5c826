/*
 * Fetches smart playlists into a StateFlow the UI observes, moving from Loading to Success or
 * Error, and records screen views and playlist opens as user events. All coroutines run in
 * viewModelScope, so they stop when the ViewModel is cleared.
 */
package com.example.streamingapp.presentation.recommendation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.repository.RecommendationRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SmartPlaylistsViewModel(
    private val repo: RecommendationRepository,
    private val eventRepo: UserEventRepository
) : ViewModel() {
    private val _state = MutableStateFlow<PlaylistsState>(PlaylistsState.Loading)
    val state: StateFlow<PlaylistsState> = _state

    init {
        load()
        // Tracking runs in its own coroutine, independent of the playlist fetch.
        viewModelScope.launch { eventRepo.track(UserEvent(type = UserEventType.SCREEN_VIEWED, metadata = mapOf("screen" to "smart_playlists"))) }
    }

    fun load() {
        viewModelScope.launch {
            // Resetting to Loading lets a retry after Error show progress again.
            _state.value = PlaylistsState.Loading
            try {
                _state.value = PlaylistsState.Success(repo.getSmartPlaylists())
            } catch (e: Exception) {
                // A failed fetch becomes an Error state instead of propagating.
                _state.value = PlaylistsState.Error(e.persianUserError("خطا"))
            }
        }
    }

    fun trackOpen(playlistId: String) {
        viewModelScope.launch { eventRepo.track(UserEvent(type = UserEventType.PLAYLIST_OPENED, playlistId = playlistId)) }
    }
}
