/*
 * Drives the password flows for the streaming screens: each public method launches a coroutine in
 * viewModelScope, calls the matching MovieRepository method and folds the result into one
 * StreamingUiState. All three set isLoading before the call and clear it on both success and
 * failure. resetPassword relies on passwordChallengeIdentifier and passwordChallengeId already
 * being in state.
 */
package com.example.streamingapp.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.auth.persianAuthErrorMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(
    private val repository: MovieRepository,
) : ViewModel() {
    /**
     * Single source of UI state; every change goes through update with copy, so each field edit is
     * applied atomically against the latest value.
     */
    private val mutableState = MutableStateFlow(StreamingUiState())
    val state: StateFlow<StreamingUiState> = mutableState.asStateFlow()

    fun resetPassword(code: String, password: String, onDone: (() -> Unit)? = null) {
        // If either challenge field is null the call returns at once, without touching state or
        // invoking onDone.
        val identifier = state.value.passwordChallengeIdentifier ?: return
        val challengeId = state.value.passwordChallengeId ?: return
        viewModelScope.launch {
            // Clears old error and info text first, so a previous attempt's message never survives
            // into this one.
            mutableState.update { it.copy(isLoading = true, error = null, infoMessage = null) }
            runCatching { repository.resetPassword(identifier, challengeId, code, password) }
                .onSuccess { success ->
                    mutableState.update {
                        // The Boolean result picks exactly one of error or infoMessage; the other
                        // is set to null.
                        it.copy(isLoading = false,
                            error = if (success) null else "تغییر رمز تأیید نشد",
                            infoMessage = if (success) "رمز عبور با موفقیت تغییر کرد" else null)
                    }
                    // onDone runs only on a true result, after the state update, so callers see
                    // the success message first.
                    if (success) onDone?.invoke()
                }
                .onFailure { error -> mutableState.update { it.copy(isLoading = false, error = error.persianAuthErrorMessage()) } }
        }
    }

    fun changePassword(currentPassword: String, newPassword: String, onDone: (() -> Unit)? = null) {
        viewModelScope.launch {
            mutableState.update {
                it.copy(isLoading = true, error = null, infoMessage = null)
            }
            runCatching { repository.changePassword(currentPassword, newPassword) }.onSuccess { success ->
                mutableState.update {
                    it.copy(isLoading = false,
                        error = if (success) null else "تغییر رمز تأیید نشد",
                        infoMessage = if (success) "رمز عبور با موفقیت تغییر کرد" else null)
                }
                if (success) onDone?.invoke()
            }.onFailure { error ->
                mutableState.update {
                    // Unlike the other two methods, failures here map through persianUserError
                    // with an explicit fallback message.
                    it.copy(isLoading = false, error = error.persianUserError("تغییر رمز ناموفق بود"))
                }
            }
        }
    }

    fun preparePasswordChange() {
        viewModelScope.launch {
            // Only error is cleared here; an existing infoMessage stays until the success branch
            // overwrites it.
            mutableState.update { it.copy(isLoading = true, error = null) }
            runCatching { repository.preparePasswordChange() }.onSuccess { preparation ->
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        passwordChangeEmailRequired = preparation.requiresEmailCode,
                        passwordChangeChallengeId = preparation.challengeId,
                        infoMessage = if (preparation.requiresEmailCode) {
                            "کد تغییر رمز به ایمیل شما ارسال شد"
                        } else {
                            // When no email code is required, infoMessage is reset to null.
                            null
                        }
                    )
                }
            }.onFailure { error ->
                mutableState.update { it.copy(isLoading = false, error = error.persianAuthErrorMessage()) }
            }
        }
    }

}
