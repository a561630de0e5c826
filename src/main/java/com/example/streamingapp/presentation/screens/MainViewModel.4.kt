/*
 * Holds the streaming screen's UI state in one StateFlow and changes it in response to account
 * actions and movie selection. Most methods first apply a synchronous update, then launch a
 * coroutine in viewModelScope that calls MovieRepository and merges the result back with update.
 * Callers observe state rather than receiving return values. Logout and loss of authentication
 * discard the whole state and start again from a fresh StreamingUiState.
 */
package com.example.streamingapp.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.auth.persianAuthErrorMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(
    private val repository: MovieRepository,
) : ViewModel() {
    private val mutableState = MutableStateFlow(StreamingUiState())
    val state: StateFlow<StreamingUiState> = mutableState.asStateFlow()

    private var searchLoadRevision = 0L
    private var queryRevision = 0L
    private var authenticationRevision = 0L

    fun changePasswordWithCode(code: String, newPassword: String, onDone: (() -> Unit)?) {
        // Without a pending challenge id, the call returns at once and leaves the state untouched.
        val challengeId = state.value.passwordChangeChallengeId ?: return
        viewModelScope.launch {
            mutableState.update {
                it.copy(authenticating = true, errorMessage = null)
            }
            runCatching { repository.changePasswordWithCode(challengeId, code, newPassword) }
                .onSuccess { changed ->
                    mutableState.update {
                        it.copy(
                            authenticating = false,
                            notice = if (changed) "رمز عبور با موفقیت تغییر کرد" else null,
                            errorMessage = if (changed) null else "تغییر رمز تأیید نشد",
                        )
                    }
                    // onDone runs only after a confirmed change, and only once the success notice
                    // is already in state.
                    if (changed) {
                        onDone?.invoke()
                    }
                }
                .onFailure { error ->
                    mutableState.update {
                        it.copy(
                            authenticating = false,
                            errorMessage = error.persianAuthErrorMessage(),
                        )
                    }
                }
        }
    }

    fun logout() {
        queryRevision += 1
        authenticationRevision += 1
        searchLoadRevision += 1
        // The state is reset before the remote call, so the UI is cleared at once even if logout
        // is slow or fails.
        mutableState.value = StreamingUiState()
        viewModelScope.launch {
            try {
                repository.logout()
            } catch (ignored: Exception) {
                // The local state is cleared even when the remote logout fails.
            }
            // This replaces the whole state rather than copying it, so anything set while logout
            // was running is discarded.
            mutableState.update { StreamingUiState(initialLoading = false) }
        }
    }

    fun onAuthenticationLost() {
        queryRevision += 1
        authenticationRevision += 1
        searchLoadRevision += 1
        // Everything else is dropped; the new default state carries only this message.
        mutableState.value = StreamingUiState(
            errorMessage = "نشست شما معتبر نیست؛ دوباره وارد حساب شوید.",
        )
    }

    fun refreshPasswordRecoveryCapability() {
        // Recovery is hidden while the check runs, so a stale true is never shown.
        mutableState.update { it.copy(passwordRecoveryEnabled = false) }
        viewModelScope.launch {
            // Any failure counts as recovery being disabled.
            val enabled = runCatching { repository.passwordRecoveryEnabled() }
                .getOrDefault(false)
            mutableState.update {
                it.copy(passwordRecoveryEnabled = enabled)
            }
        }
    }

    fun clearAuthFeedback() {
        mutableState.update {
            it.copy(errorMessage = null, notice = null)
        }
    }

    fun selectMovie(movieId: String) {
        // The old movie and details are cleared at once and the new id is recorded, so later
        // results can be matched against it.
        mutableState.update {
            it.copy(
                selectedMovie = null,
                selectedDetails = null,
                selectedMovieId = movieId,
                errorMessage = null,
            )
        }
        viewModelScope.launch {
            try {
                val details = repository.getTitleDetails(movieId)
                // Results for a movie that is no longer selected are dropped.
                mutableState.update {
                    // For example, if A is selected and then B, A's late result finds
                    // selectedMovieId equal to B and leaves the state unchanged.
                    if (it.selectedMovieId == movieId) {
                        it.copy(
                            selectedMovie = details.movie,
                            selectedDetails = details,
                            errorMessage = null,
                        )
                    } else {
                        it
                    }
                }
            } catch (cause: Exception) {
                // Coroutine cancellation is rethrown so that it stops the coroutine instead of
                // being shown as a load error.
                if (cause is CancellationException) throw cause
                // Fall back to the plain movie when its details can't be loaded.
                try {
                    val movie = repository.getMovie(movieId)
                    mutableState.update {
                        if (it.selectedMovieId == movieId) {
                            // The plain movie is shown, but the error still comes from the
                            // original details failure, not from this call.
                            it.copy(
                                selectedMovie = movie,
                                selectedDetails = null,
                                errorMessage = cause.persianUserError(),
                            )
                        } else {
                            it
                        }
                    }
                } catch (fallbackCause: Exception) {
                    mutableState.update {
                        if (it.selectedMovieId == movieId) {
                            // When both loads fail, selectedMovie stays null and only the fallback
                            // error is shown.
                            it.copy(
                                errorMessage = fallbackCause.persianUserError(),
                            )
                        } else {
                            it
                        }
                    }
                }
            }
        }
    }

}
