/*
 * Each action launches a coroutine in viewModelScope, makes one MovieRepository write and, only if
 * it returns, refreshes the affected data through loadPlaylists or selectMovie. Failures go
 * through persianUserError with a per-action fallback text into the error field of mutableState.
 * Nothing is rethrown to the caller.
 */
package com.example.streamingapp.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.MovieRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// Playlist, review and watch-progress actions run in the view model scope and
// report failures through the UI state.
class MainViewModel(
    private val repository: MovieRepository
) : ViewModel() {
    /**
     * Failure paths change only the error field, through update and copy, so the rest of the state
     * is kept.
     */
    private val mutableState = MutableStateFlow(StreamingUiState())

    /**
     * onSaved gets true only after both the write and the playlist refresh finish without
     * throwing, and false after the error has been stored.
     */
    fun addToPlaylistWithNote(
        playlistId: String,
        titleUid: String,
        note: String?,
        onSaved: (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            try {
                repository.addToPlaylist(playlistId, titleUid, note)
                loadPlaylists(titleUid)
                onSaved(true)
            } catch (e: CancellationException) {
                // Rethrowing cancellation keeps a cleared scope from being reported as a failed
                // save or calling onSaved.
                throw e
            } catch (e: Exception) {
                mutableState.update { state -> state.copy(error = e.persianUserError("افزودن عنوان انجام نشد")) }
                onSaved(false)
            }
        }
    }

    fun addToPlaylist(playlistId: String, movieId: String) {
        viewModelScope.launch {
            try {
                repository.addToPlaylist(playlistId, movieId); loadPlaylists(movieId)
            } catch (error: Exception) {
                mutableState.update { it.copy(error = error.persianUserError("افزودن انجام نشد؛ دوباره تلاش کنید.")) }
            }
        }
    }

    fun removeFromPlaylist(playlistId: String, movieId: String) {
        viewModelScope.launch {
            // runCatching holds the failure as a value, so the refresh runs only on success and
            // any error is stored afterwards.
            val result = runCatching { repository.removeFromPlaylist(playlistId, movieId) }
            if (result.isSuccess) loadPlaylists(movieId)
            result.exceptionOrNull()?.let { error -> mutableState.update { it.copy(error = error.persianUserError("حذف از پلی‌لیست ناموفق بود")) } }
        }
    }

    fun createReview(movieId: String, rating: Int, body: String) {
        viewModelScope.launch {
            try {
                // selectMovie runs only after the review write returns, so a failed write skips
                // the refresh.
                repository.createOrUpdateReview(movieId, rating, body); selectMovie(movieId)
            } catch (error: Exception) {
                mutableState.update { it.copy(error = error.persianUserError("نقد ثبت نشد؛ دوباره تلاش کنید.")) }
            }
        }
    }

    fun voteReview(movieId: String, reviewId: String, vote: Int) {
        viewModelScope.launch {
            try {
                // vote is passed to the repository unchanged, and movieId is used only for the
                // refresh.
                repository.voteReview(reviewId, vote); selectMovie(movieId)
            } catch (error: Exception) {
                mutableState.update { it.copy(error = error.persianUserError("رأی ثبت نشد؛ دوباره تلاش کنید.")) }
            }
        }
    }

    fun saveProgress(movieId: String, progressSeconds: Int) {
        // The login check runs before launching, so logged-out calls start no coroutine.
        if (!repository.isLoggedIn) return
        viewModelScope.launch {
            // Failures while saving progress are ignored.
            try {
                repository.saveHistory(movieId, progressSeconds)
            } catch (e: Exception) {
            }
        }
    }
}
