/*
 * Loads one playlist by its id from the recommendation repository and publishes the outcome as a
 * PlaylistDetailState flow for the screen to observe.
 */
package com.example.streamingapp.presentation.recommendation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.RejectReason
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.repository.RecommendationRepository
import com.example.streamingapp.domain.repository.UserEventRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SmartPlaylistDetailViewModel(
    private val playlistId: String,
    private val repo: RecommendationRepository,
    private val eventRepo: UserEventRepository
) : ViewModel() {

    private val _state = MutableStateFlow<PlaylistDetailState>(PlaylistDetailState.Loading)
    val state: StateFlow<PlaylistDetailState> = _state

    /**
     * Loading starts as soon as the view model is created, and the screen may call load again to
     * retry.
     */
    init { load() }

    fun load() {
        viewModelScope.launch {
            // Resets to Loading first, so a retry after an error shows progress again.
            _state.value = PlaylistDetailState.Loading
            try {
                val playlist = repo.getPlaylistDetails(playlistId)
                if (playlist != null) {
                    _state.value = PlaylistDetailState.Success(playlist)
                } else {
                    // A null result means no such playlist, which is shown as a fixed not-found
                    // message rather than thrown.
                    _state.value = PlaylistDetailState.Error("پلی‌لیست پیدا نشد")
                }
            } catch (e: Exception) {
                _state.value = PlaylistDetailState.Error(e.persianUserError("خطا"))
            }
        }
    }

    /**
     * Records the rejection of the playlist item with this movie id, with the reason by its enum
     * name under "reason", as the home rows record theirs.
     */
    fun onReject(movieId: String, reason: RejectReason) {
        val item = (_state.value as? PlaylistDetailState.Success)?.playlist?.items?.firstOrNull { it.movie.id == movieId }
        viewModelScope.launch {
            eventRepo.track(
                UserEvent(
                    type = UserEventType.RECOMMENDATION_REJECTED,
                    movieId = movieId,
                    recommendationId = item?.attribution?.recommendationId?.takeIf { it.isNotBlank() },
                    playlistId = playlistId,
                    metadata = mapOf("reason" to reason.name),
                    attribution = item?.attribution,
                )
            )
        }
    }
}
