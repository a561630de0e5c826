/*
 * Holds the UI state of one chat conversation, identified by chatPublicUid, in a single
 * MutableStateFlow that every coroutine changes through copy. Server calls run in viewModelScope
 * inside runCatching, so a failure sets an error message instead of being thrown. updateDetails
 * sends ChatAccessRevoked to handleAccessRevoked, which clears the conversation state and stops
 * realtime sync. The peer profile load reads details from the state, so it needs details loaded
 * first. It pairs a revision counter with job cancellation so that only the newest request writes
 * its result.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.chat.ChatAccessRevoked
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for one conversation.
 */
class ChatConversationViewModel(
    private val repository: ChatRepository,
    private val chatPublicUid: String,
    private val peopleRepository: PeopleDiscoveryRepository? = null
) : ViewModel() {

    /**
     * Starts with isLoading true so the screen shows loading before the first details arrive.
     */
    private val _state = MutableStateFlow(ChatConversationUiState(isLoading = true))

    private var peerInfoJob: Job? = null
    /** Newest peer profile request. Older responses are discarded. */
    private var peerInfoRevision: Long = 0

    /**
     * Loads the member actions the server allows for this group.
     */
    private fun refreshMemberActions() {
        viewModelScope.launch {
            // On failure the previous serverMemberActions stay in place and only the error message
            // is set.
            runCatching { repository.getGroupMemberActions(chatPublicUid) }
                .onSuccess { actions ->
                    _state.update { it.copy(serverMemberActions = actions) }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(errorMessage = error.persianUserError("اعضای گروه بارگذاری نشدند"))
                    }
                }
        }
    }

    /**
     * Loads the profile sections of the conversation peer. Watch history and
     * activity are only requested when the profile grants full access.
     */
    private fun loadPeerProfile() {
        if (_state.value.details?.blocked == true) {
            // Do not contact a blocked peer at all.
            return
        }
        // With no people repository, or before details are loaded, nothing is requested and the
        // peer fields keep their old values.
        val repository = peopleRepository ?: return
        val details = _state.value.details ?: return
        // The peer is the first participant whose uid differs from the current user's. If
        // participants is null or holds only the current user, the load stops.
        val peerPublicUid = details.participants
            ?.firstOrNull { it.user.publicUid != _state.value.details?.currentUserPublicUid }
            ?.user
            ?.publicUid
            ?: return

        // Example: two calls take revisions 1 and 2. When call 1's result arrives, 1 !=
        // peerInfoRevision 2, so it is dropped even if cancelling its job did not stop it in time.
        val revision = ++peerInfoRevision
        peerInfoJob?.cancel()
        peerInfoJob = viewModelScope.launch {
            _state.update { it.copy(isLoadingPeerProfile = true) }
            // The requests run one after another, and any failure abandons the whole PeerInfo, so
            // a partial profile is never stored.
            runCatching {
                val profile = repository.getCanonicalProfile(peerPublicUid)
                val playlists = repository.getProfilePlaylists(peerPublicUid)
                // For any access value other than "FULL", watch history and activity are stored as
                // empty lists rather than keeping older values.
                val watchHistory =
                    if (profile.access == "FULL") repository.getProfileWatchHistory(peerPublicUid) else emptyList()
                val activity =
                    if (profile.access == "FULL") repository.getProfileActivity(peerPublicUid) else emptyList()
                PeerInfo(profile, playlists, watchHistory, activity)
            }.onSuccess { peerInfo ->
                if (revision != peerInfoRevision || _state.value.details?.blocked == true) return@onSuccess
                _state.update {
                    it.copy(
                        peerProfile = peerInfo.profile,
                        profilePlaylists = peerInfo.playlists,
                        profileWatchHistory = peerInfo.watchHistory,
                        profileActivity = peerInfo.activity,
                        isLoadingPeerProfile = false
                    )
                }
            }.onFailure { error ->
                    // A superseded or cancelled request is not a failure to surface.
                    if (revision != peerInfoRevision) return@onFailure
                    if (error is CancellationException) return@onFailure
                    _state.update {
                        it.copy(
                            isLoadingPeerProfile = false,
                            errorMessage = error.persianUserError("اطلاعات کاربر بارگذاری نشد")
                        )
                    }
                }
        }
    }

    /**
     * The result of action replaces the current details and clears errorMessage.
     */
    private fun updateDetails(action: suspend () -> ChatDetails) {
        // The request is bound to the ViewModel scope, not to the caller.
        viewModelScope.launch {
            runCatching { action() }
                .onSuccess { details -> _state.update { it.copy(details = details, errorMessage = null) } }
                .onFailure { error ->
                    if (!error.handleAccessRevoked()) {
                        // Access revocation is left out here, so a block or removal appears as the
                        // blocked notice rather than as a generic error.
                        _state.update { it.copy(errorMessage = error.persianUserError()) }
                    }
                }
        }
    }

    /** Clears the blocking notice; it never resolves the block. */
    fun dismissBlockedNotice() {
        _state.update { it.copy(blockedNoticeDismissed = true, blockedByName = null) }
    }

    /**
     * Converts a block/removal into UI state. Returns whether the exception was consumed.
     */
    private fun Throwable.handleAccessRevoked(): Boolean {
        // Any other throwable returns false, and the caller reports it as an ordinary error.
        val revoked = this as? ChatAccessRevoked ?: return false
        // With no blocker name the notice starts dismissed, so it only shows when a blocker is
        // named. Loading flags, typing users and the message being edited are cleared together
        // with the details.
        _state.update {
            it.copy(
                details = null,
                isLoading = false,
                isLoadingOlderMessages = false,
                historyErrorMessage = null,
                blockedNoticeDismissed = revoked.blockerName == null,
                blockedByName = revoked.blockerName,
                typingUsers = emptyMap(),
                editingMessage = null
            )
        }
        // Called after the state update, so the revoked state is already in place when
        // stopRealtimeSync runs.
        stopRealtimeSync()
        return true
    }
}
