/*
 * Keeps the UI state for one chat conversation and feeds playback sync, friend requests and voice
 * recording into it. All state sits in one MutableStateFlow that is exposed read-only. Local
 * playback edits and server heartbeat or ready calls share one mutex, so they apply one at a time
 * against the latest playback snapshot. Each playback change first checks that the session uid and
 * sequence still match the snapshot it started from, and drops itself if they do not.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.ChatRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ChatConversationViewModel(
    val chatPublicUid: String,
    private val repository: ChatRepository
) : ViewModel() {

    /**
     * Starts in the initial-loading state. Every write goes through update, so writes from
     * concurrent coroutines are not lost.
     */
    private val mutableState = MutableStateFlow(ChatConversationUiState(isLoadingInitial = true))
    val state: StateFlow<ChatConversationUiState> = mutableState
    /**
     * Serializes the bodies of updateLocalPlayback and heartbeatPlayback, so a server response and
     * a local position write never interleave.
     */
    private val playbackMutationMutex = Mutex()

    fun updateLocalPlayback(positionMs: Long, isPlaying: Boolean) {
        // Does nothing while no playback state is loaded.
        val current = mutableState.value.details?.playbackState ?: return
        viewModelScope.launch {
            playbackMutationMutex.withLock {
                val latest = mutableState.value.details?.playbackState ?: return@withLock
                // If the session or sequence moved while waiting for the lock, the position
                // belongs to older playback and is discarded. For example, sequence 4 is captured,
                // then a heartbeat response sets 5.
                if (
                    latest.sessionPublicUid != current.sessionPublicUid ||
                    latest.sequence != current.sequence
                ) {
                    return@withLock
                }
                val state = latest.copy(positionMs = positionMs, isPlaying = isPlaying)
                mutableState.update { it.copy(details = it.details?.copy(playbackState = state)) }
            }
        }
    }

    /**
     * Holds only the job of a ready request. Heartbeat jobs are never stored here.
     */
    private var preparationReadyJob: Job? = null

    fun heartbeatPlayback(positionMs: Long, isPlaying: Boolean) {
        // Ready mode applies only when playback is preparing and the caller reports playing.
        // Otherwise a plain heartbeat is sent, even during preparation.
        val readyOrigin =
            mutableState.value.details?.playbackState?.takeIf { it.isPreparing && isPlaying }
        // A ready request for the current preparation is already in flight.
        if (readyOrigin != null && preparationReadyJob?.isActive == true) return
        val requestJob = viewModelScope.launch {
            playbackMutationMutex.withLock {
                val latest = mutableState.value.details?.playbackState ?: return@withLock
                // A ready request is dropped if preparation ended or the session or sequence
                // changed while it waited for the mutex. A heartbeat skips this check and uses the
                // latest sequence.
                if (
                    readyOrigin != null &&
                    (
                        latest.sessionPublicUid != readyOrigin.sessionPublicUid ||
                            latest.sequence != readyOrigin.sequence ||
                            !latest.isPreparing
                        )
                ) {
                    return@withLock
                }

                // The network call runs while holding the mutex, so local position updates wait
                // until the response has been applied.
                runCatching {
                    if (readyOrigin != null) {
                        repository.readyChatPlayback(
                            chatPublicUid = chatPublicUid,
                            sessionPublicUid = latest.sessionPublicUid,
                            sequence = latest.sequence,
                            positionMs = positionMs
                        )
                    } else {
                        repository.heartbeatChatPlayback(
                            chatPublicUid = chatPublicUid,
                            sequence = latest.sequence,
                            positionMs = positionMs,
                            isPlaying = isPlaying
                        )
                    }
                }.onSuccess { details ->
                    mutableState.update {
                        // Keeps the message history of the current details, clears any media
                        // error, then applies the playback fields from the response.
                        it.copy(
                            details = details.withRetainedMessageHistory(it.details),
                            mediaError = null
                        ).withPlaybackResponse(details)
                    }
                }.onFailure {
                    // Fall back to reloading the whole chat when the playback call fails.
                    runCatching { repository.getChatDetails(chatPublicUid) }
                        .onSuccess { details ->
                            mutableState.update {
                                it.copy(
                                    details = details.withRetainedMessageHistory(it.details),
                                    mediaError = null
                                ).withPlaybackResponse(details)
                            }
                        }
                }
            }
        }
        // Assigned right after launch returns, so the next call sees this job as active until it
        // finishes.
        if (readyOrigin != null) preparationReadyJob = requestJob
    }

    fun requestChat(userPublicUid: String) {
        // Acts only on users present in the loaded member-action list.
        val action = mutableState.value.memberActions.firstOrNull {
            it.participant.user.publicUid == userPublicUid
        } ?: return
        // Skips users who already have a direct chat, have a pending request, are blocked, or
        // don't accept requests.
        if (
            action.directChatPublicUid != null ||
            action.requestPending ||
            action.blocked ||
            !action.friendRequestsAllowed
        ) {
            return
        }
        viewModelScope.launch {
            // Member actions are fetched again after sending, so flags such as requestPending come
            // from the server. If sending throws, that fetch is skipped.
            runCatching {
                repository.sendFriendRequest(userPublicUid)
                repository.getGroupMemberActions(chatPublicUid)
            }
                .onSuccess { actions ->
                    mutableState.update {
                        it.copy(memberActions = actions)
                    }
                }
                .onFailure { failure ->
                    mutableState.update {
                        // Turns the failure into a user-facing message, with a fixed fallback
                        // text.
                        it.copy(
                            actionError = persianUserError(
                                failure,
                                "ارسال درخواست ممکن نشد"
                            )
                        )
                    }
                }
        }
    }

    fun startVoiceRecording() {
        // Recording starts only when both composing and voice are allowed. Null details count as
        // not allowed.
        if (
            mutableState.value.details?.let(::canComposeChat) != true ||
            mutableState.value.details?.let(::chatAllowsVoice) != true
        ) return
        mutableState.update {
            it.copy(
                isRecordingVoice = true,
                recordingDurationMs = 0L,
                mediaError = null
            )
        }
    }

    fun updateRecordingDuration(durationMs: Long) {
        mutableState.update {
            // Negative durations clamp to zero, so -20 becomes 0.
            it.copy(recordingDurationMs = durationMs.coerceAtLeast(0L))
        }
    }

}
