/*
 * Holds the people-discovery screen state in one StateFlow and changes it only through
 * copy-on-update calls. Each action reads the current state, runs a repository call in
 * viewModelScope, and on success merges the result back into the latest state. Any failure is
 * turned into a user-facing message stored in errorMessage.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PeopleDiscoveryViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: PeopleDiscoveryRepository,
) : ViewModel() {
    /**
     * Falls back to ONLINE_USERS when the argument is missing. It does the same when the argument
     * names no enum constant: valueOf throws, runCatching catches it, and getOrDefault supplies
     * the default. For example, "ONLINE_USERS" parses, while "online" does not and also ends up as
     * ONLINE_USERS.
     */
    private val initialSection: PeopleSection = savedStateHandle
        .get<String>(PeopleDestinations.SectionArg)
        ?.runCatching { PeopleSection.valueOf(this) }
        ?.getOrDefault(PeopleSection.ONLINE_USERS)
        ?: PeopleSection.ONLINE_USERS

    /**
     * Starts in the loading state and shows whatever snapshot PeopleDiscoveryCache holds when the
     * ViewModel is built.
     */
    private val _state = MutableStateFlow(
        PeopleDiscoveryUiState(
            activeSection = initialSection,
            isLoading = true,
            cachedSnapshot = PeopleDiscoveryCache.snapshot(),
        ),
    )
    val state: StateFlow<PeopleDiscoveryUiState> = _state

    fun updateLiveChatDraft(value: String) {
        _state.update { it.copy(liveChatDraft = value) }
    }

    fun sendLiveChatDraft() {
        val session = _state.value.activeLiveSession ?: return
        val text = _state.value.liveChatDraft.trim()
        // Returns without doing anything if there is no active session, the session disallows
        // chat, or the draft is empty after trimming. Only the trimmed text is sent.
        if (!session.mayChat || text.isEmpty()) return
        viewModelScope.launch {
            runCatching {
                // On success, the returned message is appended to the active session as it stands
                // when the call finishes, and the draft is cleared. On failure, the draft is kept
                // and only errorMessage changes.
                repository.sendPublicLiveMessage(
                    session.groupPublicUid,
                    text,
                )
            }
            .onSuccess { message ->
                _state.update { current ->
                    current.copy(
                        activeLiveSession = current.activeLiveSession?.copy(
                            messages = current.activeLiveSession.messages + message,
                        ),
                        liveChatDraft = "",
                    )
                }
            }
            .onFailure { error ->
                _state.update { it.copy(errorMessage = error.persianUserError()) }
            }
        }
    }

    fun joinCurrentGroup() {
        val session = _state.value.activeLiveSession ?: return
        viewModelScope.launch {
            // The joined group replaces the entry with the same publicUid in liveGroups and also
            // becomes the active session. If no entry matches, liveGroups stays as it was.
            runCatching { repository.joinPublicGroup(session.groupPublicUid) }
                .onSuccess { joined ->
                    _state.update { current ->
                        current.copy(
                            liveGroups = current.liveGroups.map { group ->
                                if (group.publicUid == joined.publicUid) joined else group
                            },
                            activeLiveSession = joined,
                        )
                    }
                }
                .onFailure { error ->
                    _state.update { it.copy(errorMessage = error.persianUserError()) }
                }
        }
    }

    fun sendWatchRequest(sessionPublicUid: String) {
        viewModelScope.launch {
            // Only watchers whose sessionPublicUid matches receive the returned status and request
            // uid. If none match, onlineWatchers is unchanged.
            runCatching { repository.sendWatchRequest(sessionPublicUid) }
                .onSuccess { result ->
                    _state.update { current ->
                        current.copy(
                            onlineWatchers = current.onlineWatchers.map { watcher ->
                                if (watcher.sessionPublicUid != sessionPublicUid) {
                                    watcher
                                } else {
                                    watcher.copy(
                                        watchStatus = result.status,
                                        watchRequestPublicUid = result.publicUid,
                                    )
                                }
                            },
                        )
                    }
                }
                .onFailure { error ->
                    _state.update { it.copy(errorMessage = error.persianUserError()) }
                }
        }
    }

    /**
     * Stores a copy of the matching watcher, or null if none matches. Later changes to
     * onlineWatchers, such as a new watch status, are not carried into selectedWatcher.
     */
    fun selectWatcher(sessionPublicUid: String) {
        _state.update { current ->
            current.copy(
                selectedWatcher = current.onlineWatchers.firstOrNull {
                    it.sessionPublicUid == sessionPublicUid
                },
            )
        }
    }

    fun dismissWatcher() {
        _state.update { it.copy(selectedWatcher = null) }
    }

}
