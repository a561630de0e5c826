/*
 * Drives sign-up, registration-code verification and password-reset requests against
 * MovieRepository, publishing progress through a single StreamingUiState flow. Each action
 * launches in viewModelScope, sets isAuthenticating and clears authError, then awaits the
 * repository and copies the outcome into state. register and requestPasswordReset store a
 * challenge id and trimmed identifier that verifyRegistration later reads. A successful sign-in
 * runs loadSearchExperience and refreshHome before the caller's callback.
 */
package com.example.streamingapp.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
     * Every write goes through update with copy, so each action changes only its own fields and
     * keeps the rest of the UI state.
     */
    private val mutableState = MutableStateFlow(StreamingUiState())
    val state: StateFlow<StreamingUiState> = mutableState.asStateFlow()

    fun register(
        name: String,
        email: String,
        password: String,
        avatarPreset: String?,
        onDone: (() -> Unit)? = null,
        onVerificationRequired: (() -> Unit)? = null,
        username: String? = null,
    ) {
        viewModelScope.launch {
            mutableState.update { it.copy(isAuthenticating = true, authError = null) }
            try {
                val result = repository.registerAccount(name, email, password, avatarPreset, username)
                if (result.authenticated) {
                    mutableState.update { it.copy(isAuthenticated = true, isAuthenticating = false) }
                    // Both loaders are called before onDone, so the callback fires only after they
                    // have been started.
                    loadSearchExperience()
                    refreshHome()
                    onDone?.invoke()
                } else {
                    // The account still needs a code; remember the challenge for verifyRegistration.
                    mutableState.update {
                        it.copy(
                            isAuthenticating = false,
                            authMessage = "کد تأیید برای شما ارسال شد",
                            passwordChallengeId = result.challengeId,
                            passwordChallengeIdentifier = email.trim(),
                        )
                    }
                    onVerificationRequired?.invoke()
                }
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(isAuthenticating = false, authError = persianAuthErrorMessage(error, true))
                }
            }
        }
    }

    fun verifyRegistration(code: String, onDone: (() -> Unit)? = null) {
        // Returns silently, with no state change, unless both challenge fields are set.
        // requestPasswordReset writes the same fields, so after a reset request this sends that
        // identifier and challenge.
        val email = state.value.passwordChallengeIdentifier ?: return
        val challengeId = state.value.passwordChallengeId ?: return
        viewModelScope.launch {
            mutableState.update { it.copy(isAuthenticating = true, authError = null) }
            runCatching { repository.verifyRegistration(email, challengeId, code) }
                .onSuccess { verified ->
                    mutableState.update {
                        it.copy(
                            isAuthenticated = verified,
                            isAuthenticating = false,
                            authError = if (verified) null else "کد تأیید معتبر نیست",
                        )
                    }
                    // When the repository returns false, isAuthenticated stays false and the fixed
                    // error text is shown instead.
                    if (verified) {
                        loadSearchExperience()
                        refreshHome()
                        onDone?.invoke()
                    }
                }
                .onFailure { error ->
                    mutableState.update {
                        it.copy(isAuthenticating = false, authError = persianAuthErrorMessage(error, true))
                    }
                }
        }
    }

    fun requestPasswordReset(identifier: String, onDone: (() -> Unit)? = null) {
        viewModelScope.launch {
            mutableState.update { it.copy(isAuthenticating = true, authError = null, authMessage = null) }
            runCatching { repository.forgotPassword(identifier.trim()) }
                .onSuccess { challengeId ->
                    mutableState.update {
                        it.copy(
                            isAuthenticating = false,
                            authMessage = "کد بازیابی ارسال شد",
                            passwordChallengeId = challengeId,
                            passwordChallengeIdentifier = identifier.trim(),
                        )
                    }
                    onDone?.invoke()
                }
                .onFailure { error ->
                    mutableState.update { it.copy(isAuthenticating = false, authError = persianAuthErrorMessage(error)) }
                }
        }
    }

}
