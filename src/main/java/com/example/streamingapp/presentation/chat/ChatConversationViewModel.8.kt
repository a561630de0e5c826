/*
 * Holds the UI state of one chat conversation, identified by chatPublicUid, and sends episode
 * changes and shared-playback updates to the ChatRepository. Each action runs in viewModelScope
 * and folds the returned chat details into one StateFlow. Message history is carried over from the
 * previous details. Playback updates go through a mutex one at a time, and a per-session counter
 * records how many are still queued or running.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.model.chat.AddMovieToChatRequest
import com.example.streamingapp.domain.repository.ChatRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

class ChatConversationViewModel(
    private val chatPublicUid: String,
    private val repository: ChatRepository,
) : ViewModel() {


    /**
     * Makes playback updates run one after another, so each one reads the sequence value left
     * behind by the previous response.
     */
    private val playbackMutationMutex = Mutex()
    private val _uiState = MutableStateFlow(ChatConversationUiState())
    val state: StateFlow<ChatConversationUiState> = _uiState.asStateFlow()

    /**
     * Works in two steps: first add the episode to the chat, then start playback on it. If adding
     * fails, playback is never started, and the failure goes to the same info report used for
     * playback errors.
     */
    fun navigateEpisode(episodePublicUid: String) {
        viewModelScope.launch {
            runCatching {
                repository.addMovieToChat(
                    chatPublicUid,
                    AddMovieToChatRequest(contentType = "episode", episodePublicUid = episodePublicUid),
                )
                // This call's result is the last value in runCatching, so only the details
                // returned here reach onSuccess.
                repository.startChatPlayback(chatPublicUid, episodePublicUid)
            }
                .onSuccess { details ->
                    _uiState.update {
                        it.copy(
                            details = withRetainedMessageHistory(details, it.details),
                            errorMessage = null,
                        )
                    }
                }
                .onFailure { error ->
                    reportInfo(error.chatPlaybackErrorMessage())
                }
        }
    }

    fun updatePlayback(positionMs: Long, isPlaying: Boolean) {
        // Does nothing unless details, a playback state and a session uid are all present at the
        // time of the call.
        val current = _uiState.value.details ?: return
        val playback = current.playbackState ?: return
        val sessionPublicUid = playback.sessionPublicUid ?: return
        viewModelScope.launch {
            // Tracks in-flight playback commands for this session.
            _uiState.update {
                // The count goes up before waiting for the mutex, so it includes commands still
                // queued. For example, two quick calls on session "s" give the map s to 2.
                it.copy(
                    pendingPlaybackCommands =
                        it.pendingPlaybackCommands + (sessionPublicUid to (it.pendingPlaybackCommands[sessionPublicUid] ?: 0) + 1),
                )
            }
            try {
                playbackMutationMutex.withLock {
                    // State is read again after taking the lock, because an earlier update may
                    // have replaced it. If the session changed in the meantime, the command is
                    // dropped.
                    val latest = _uiState.value.details ?: return@withLock
                    val livePlayback = latest.playbackState ?: return@withLock
                    if (livePlayback.sessionPublicUid != sessionPublicUid) return@withLock
                    // The permission check uses the live playback state, not the snapshot taken
                    // when the call was made.
                    if (!livePlayback.canControlSharedPlayback) {
                        reportInfo("شما اجازهٔ کنترل این پخش را ندارید.")
                        return@withLock
                    }
                    runCatching {
                        repository.updateChatPlayback(
                            chatPublicUid = chatPublicUid,
                            sequence = livePlayback.sequence,
                            positionMs = positionMs,
                            isPlaying = isPlaying,
                        )
                    }
                        .onSuccess { details ->
                            _uiState.update {
                                it.copy(
                                    details = withRetainedMessageHistory(details, it.details),
                                    errorMessage = null,
                                    playbackErrorMessage = null,
                                ).withPlaybackResponse(details)
                            }
                        }
                        .onFailure { error ->
                            if (error !is HttpException || error.code() != 409) {
                                reportInfo(error.chatPlaybackErrorMessage())
                                return@withLock
                            }
                            // On a 409 conflict, reload the chat details.
                            runCatching { repository.getChatDetails(chatPublicUid) }
                                .onSuccess { details ->
                                    _uiState.update {
                                        // Only a successful reload changes the state. If the
                                        // reload fails, nothing is reported and errorMessage is
                                        // left as it was.
                                        it.copy(details = withRetainedMessageHistory(details, it.details)).withPlaybackResponse(details)
                                    }
                                }
                        }
                }
            } finally {
                // The finally block runs even after an early return or cancellation, so every
                // increment gets its decrement. A missing entry counts as 1: a count of 2 drops to
                // 1 and stays in the map, while 1 drops to 0 and the key is removed.
                _uiState.update {
                    val remaining = (it.pendingPlaybackCommands[sessionPublicUid] ?: 1) - 1
                    it.copy(
                        pendingPlaybackCommands =
                            if (remaining > 0) it.pendingPlaybackCommands + (sessionPublicUid to remaining)
                            else it.pendingPlaybackCommands - sessionPublicUid,
                    )
                }
            }
        }
    }

}
