/*
 * Holds the streaming screen's UI state in a StateFlow and runs playlist create, save, delete,
 * post and search actions through MovieRepository in viewModelScope coroutines. Each action either
 * reloads playlists with loadPlaylists or edits the playlists list in place. A failure does not
 * propagate: it is turned by persianUserError, with a per-action fallback text, into actionMessage
 * on the state. savePlaylist and addPlaylistCreatorPost also report success or failure through an
 * onSaved callback.
 */
package com.example.streamingapp.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.details.createPlaylistAndAddMovie
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(
    private val repository: MovieRepository,
) : ViewModel() {
    private val mutableState = MutableStateFlow(StreamingUiState())
    /**
     * Exposed as a read-only StateFlow, so only this class can change the state, through
     * mutableState.
     */
    val state: StateFlow<StreamingUiState> = mutableState
    private var currentUserId: String? = null
    private var autoPlayInFlight = false
    private val autoPlayedIds = mutableSetOf<String>()
    private var pendingAutoPlay: String? = null

    /**
     * Creates a playlist without posts. A creatorReview that is null or only whitespace is sent as
     * null, so "  " becomes "" and then null.
     */
    fun createPlaylist(name: String, visibility: String, creatorReview: String?) {
        viewModelScope.launch {
            try {
                repository.createPlaylist(
                    name = name,
                    visibility = visibility,
                    creatorReview = creatorReview?.trim()?.takeIf { it.isNotEmpty() },
                )
                loadPlaylists()
            } catch (error: Exception) {
                // Only the message field changes; the existing playlists stay as they were.
                mutableState.update { it.copy(actionMessage = persianUserError(error, "پلی‌لیست ساخته نشد؛ دوباره تلاش کنید.")) }
            }
        }
    }

    /**
     * A null or blank playlistId, such as "" or " ", creates a new playlist. Any other value
     * updates that playlist. Both branches return the saved playlist used below.
     */
    fun savePlaylist(draft: UserPlaylistDraft, playlistId: String? = null, onSaved: (Boolean) -> Unit) {
        viewModelScope.launch {
            val result = runCatching {
                if (playlistId.isNullOrBlank()) {
                    repository.createPlaylist(
                        name = draft.name,
                        visibility = draft.visibility,
                        creatorReview = draft.creatorReview,
                        posts = draft.creatorPosts,
                    )
                } else {
                    repository.updatePlaylist(
                        playlistId = playlistId,
                        name = draft.name,
                        visibility = draft.visibility,
                        creatorReview = draft.creatorReview,
                        posts = draft.creatorPosts,
                    )
                }
            }
            result.onSuccess { playlist ->
                mutableState.update {
                    // Any entry with the same id is dropped before the saved one is appended, so
                    // the list holds no duplicates. Sorting by updatedAt descending puts the
                    // playlist just saved first when its timestamp is the newest.
                    val merged = (it.playlists.filterNot { item -> item.id == playlist.id } + playlist)
                        .sortedByDescending { item -> item.updatedAt }
                    it.copy(playlists = merged)
                }
                // The list is reloaded after the local merge, so the screen shows the merged
                // result before the reload runs.
                loadPlaylists()
                onSaved(true)
            }.onFailure { error ->
                mutableState.update { it.copy(actionMessage = persianUserError(error, "ذخیرهٔ پلی‌لیست انجام نشد.")) }
                onSaved(false)
            }
        }
    }

    fun createPlaylistWithMovie(name: String, visibility: String, creatorReview: String?, movieId: String) {
        viewModelScope.launch {
            runCatching {
                // The add lambda is given a playlist id, used as the target for movieId. A failure
                // from either lambda ends in onFailure below.
                createPlaylistAndAddMovie(
                    create = {
                        repository.createPlaylist(
                            name = name,
                            visibility = visibility,
                            creatorReview = creatorReview?.trim()?.takeIf { it.isNotEmpty() },
                        )
                    },
                    add = { playlistId ->
                        repository.addMovieToPlaylist(playlistId, movieId)
                    },
                )
            }.onSuccess {
                loadPlaylists()
            }.onFailure { error ->
                mutableState.update { it.copy(actionMessage = persianUserError(error, "افزودن فیلم به پلی‌لیست ناموفق بود")) }
            }
        }
    }

    fun addPlaylistCreatorPost(playlistId: String, body: String, onSaved: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            runCatching {
                repository.addPlaylistCreatorPost(playlistId, body.trim())
            }.onSuccess {
                // Clears an earlier error message once the post is stored.
                mutableState.update { it.copy(actionMessage = null) }
                onSaved(true)
            }.onFailure { error ->
                mutableState.update { it.copy(actionMessage = persianUserError(error, "نوشتهٔ سازنده ثبت نشد")) }
                onSaved(false)
            }
        }
    }

    fun deletePlaylist(playlistId: String) {
        viewModelScope.launch {
            runCatching { repository.deletePlaylist(playlistId) }
                .onSuccess {
                    // The deleted playlist is removed from the local list without a reload, and
                    // any earlier error message is cleared.
                    mutableState.update { state ->
                        state.copy(
                            playlists = state.playlists.filterNot { it.id == playlistId },
                            actionMessage = null,
                        )
                    }
                }
                .onFailure { error ->
                    mutableState.update { it.copy(actionMessage = persianUserError(error, "حذف پلی‌لیست ناموفق بود")) }
                }
        }
    }

    /**
     * A suspend passthrough to searchMovies, so the caller supplies the coroutine. The result is
     * not written into state.
     */
    suspend fun searchPlaylistTitles(query: String): List<Movie> = repository.searchMovies(query)

}
