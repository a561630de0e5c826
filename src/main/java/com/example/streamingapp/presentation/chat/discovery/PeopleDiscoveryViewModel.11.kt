/*
 * Holds the people-discovery screen state in one StateFlow and changes it only through atomic
 * updates, including from repository calls launched on the view model scope. Accepting a request
 * publishes a destination that the screen clears with the consume methods after navigating.
 * Failures become a user-facing error in the same state.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.social.SocialIdentityInput
import com.example.streamingapp.domain.model.social.SocialIdentityValidation
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository,
) : ViewModel() {
    private val mutableState = MutableStateFlow(PeopleDiscoveryUiState())
    val state: StateFlow<PeopleDiscoveryUiState> = mutableState.asStateFlow()

    private var latestSocialAutoSave: SocialProfile? = null

    fun acceptMockRequest(sessionPublicUid: String) {
        viewModelScope.launch {
            // Any exception from the repository lands in onFailure, so the list and destination
            // stay untouched when accepting fails.
            runCatching { repository.acceptWatchRequestForDemo(sessionPublicUid) }
                .onSuccess { destination ->
                    mutableState.update {
                        it.copy(
                            // The accepted watcher is no longer offered in the list.
                            onlineWatchers = it.onlineWatchers.filter { watcher ->
                                watcher.sessionPublicUid != sessionPublicUid
                            },
                            destination = destination,
                        )
                    }
                }.onFailure { cause ->
                    mutableState.update { it.copy(error = cause.persianUserError()) }
                }
        }
    }

    /**
     * Setting the destination back to null stops a later state emission from triggering the same
     * navigation again.
     */
    fun consumeNavigation() = mutableState.update { it.copy(destination = null) }

    suspend fun validateSocialIdentity(input: SocialIdentityInput): SocialIdentityValidation =
        repository.validateSocialIdentity(input)

    fun consumeDirectChatNavigation() =
        mutableState.update { it.copy(directChatDestination = null) }

    // Waits for a pending social auto-save and reports whether it ended without an error.
    suspend fun awaitSocialAutoSave(): Boolean {
        // With no auto-save recorded there is nothing to wait for, so this returns true at once.
        if (latestSocialAutoSave == null) return true

        // This suspends until the user shows as online or an error appears, and returns
        // immediately if either already holds.
        state.first { it.isSelfOnline || it.error != null }
        return state.value.error == null
    }
}
