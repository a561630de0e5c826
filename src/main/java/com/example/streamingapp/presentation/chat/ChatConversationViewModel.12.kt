/*
 * Keeps one chat conversation's screen state in a single state flow and refreshes it from the chat
 * repository when syncConversation runs. The state flow is shared with ChatPlaylistSharing through
 * update and read function references, so both write to the same state. A sync is skipped while
 * loading, exiting or blocked. It merges a playback response only for the same session and keeps
 * earlier message history. It acknowledges new incoming messages only while the thread is visible.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem
import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.SocialRepository
import com.example.streamingapp.domain.repository.StreamingIdentityRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

class ChatConversationViewModel(
    identity: StreamingIdentityRepository,
    socialRepository: SocialRepository,
    private val chatPublicUid: String,
    private val repository: ChatRepository,
) : ViewModel() {
    /**
     * Only this class and the playlist helper write to this flow; the UI reads it through state.
     */
    private val mutableState = MutableStateFlow(ChatConversationUiState())
    val state: StateFlow<ChatConversationUiState> = mutableState.asStateFlow()

    /**
     * Passed as function references, so the helper always reads and updates the latest state, not
     * a copy.
     */
    private val playlistSharing = ChatPlaylistSharing(
        identity = identity,
        socialRepository = socialRepository,
        updateState = mutableState::update,
        currentState = mutableState::value,
    )

    // Whether the conversation is currently visible; gates acknowledging
    // newly synced incoming messages.
    private var threadVisible: Boolean = false

    private suspend fun syncConversation() {
        val snapshot = mutableState.value
        // A sync while loading, exiting to the list, or blocked would overwrite state that those
        // flows own.
        if (snapshot.isLoading || snapshot.exitToChatList || snapshot.blockedByName != null) return
        // Kept to compare by reference after the request finishes.
        val detailsAtStart = mutableState.value.details
        runCatching {
            repository.getChatDetails(chatPublicUid)
        }.onSuccess { incoming ->
            mutableState.update { current ->
                val playbackUid = incoming.playbackState?.sessionPublicUid
                // The playback part is applied only when both sides have the same session uid, so
                // a different or missing session leaves the state unchanged.
                if (playbackUid == null || playbackUid != current.details?.playbackState?.sessionPublicUid) {
                    current
                } else {
                    withPlaybackResponse(current, incoming)
                }
            }
            // Skip if the details were replaced while the request was in flight.
            if (mutableState.value.details !== detailsAtStart) return@onSuccess
            val current = mutableState.value.details
            val merged = incoming.withRetainedMessageHistory(current)
            if (current != merged || mutableState.value.error != null) {
                // The merge is redone against latest.details inside update, because update may
                // rerun its lambda if the state changes at the same moment.
                mutableState.update { latest ->
                    withPlaybackResponse(
                        state = latest.copy(
                            details = incoming.withRetainedMessageHistory(latest.details),
                            error = null,
                        ),
                        details = incoming,
                    )
                }
                // New incoming messages are acknowledged only while the thread is visible.
                if (current != merged && threadVisible && incoming.messages.lastOrNull()?.isMine == false) {
                    // An empty message list gives null, not false, so nothing is acknowledged.
                    acknowledgeVisibleThread()
                }
            }
            // Runs after every successful fetch, even when nothing changed.
            playlistSharing.refreshPreviews()
            replayPendingIfConnected()
        }.onFailure { error ->
            if (error is CancellationException) throw error
            handleAccessRevoked(error)
        }
    }

    /**
     * Groups a peer's profile with their playlists, watch history and review activity.
     */
    private data class PeerInfo(
        val profile: CanonicalSocialProfile,
        val playlists: List<SocialPlaylistSummary>,
        val watchHistory: List<SocialWatchedTitle>,
        val activity: List<SocialReviewFeedItem>,
    )
}
