/*
 * Drives one chat conversation screen, keyed by the "chatId" navigation argument, and exposes a
 * single ChatConversationUiState flow that every operation rewrites through atomic update calls.
 * refresh loads the conversation details, then acknowledges the thread, refreshes playlist
 * previews and replays pending sends. loadOlderMessages pages backwards through history with a
 * cursor, leave exits a direct chat, and updateDraft tracks the composer text. Failures are first
 * offered to handleAccessRevoked and otherwise become a user-facing error message, while coroutine
 * cancellation is always rethrown so it never shows as an error.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.chat.ChatType
import com.example.streamingapp.domain.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

@HiltViewModel
class ChatConversationViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ChatRepository,
    private val playlistSharing: ChatPlaylistSharing
) : ViewModel() {
    /**
     * Counts draft edits; every updateDraft call increments it, even when the text is unchanged.
     */
    private var composerRevision = 0L
    private var detailRefreshJob: Job? = null
    /**
     * Keeps leave from running twice; it is reset only when the leave request fails.
     */
    private var isLeaving = false
    /**
     * Construction throws if the saved state has no "chatId" entry.
     */
    private val chatPublicUid: String = requireNotNull(savedStateHandle["chatId"])
    private val _uiState = MutableStateFlow(ChatConversationUiState())
    val state: StateFlow<ChatConversationUiState> = _uiState.asStateFlow()

    fun refresh() {
        // Cancelling the previous load leaves only the newest refresh able to write details, so an
        // older response cannot overwrite a newer one.
        detailRefreshJob?.cancel()
        detailRefreshJob = viewModelScope.launch {
            _uiState.update {
                // The spinner shows only on the first load; details already held stay visible
                // during later refreshes.
                it.copy(isLoading = it.details == null, errorMessage = null)
            }
            runCatching {
                // ensureActive makes a refresh that was cancelled while the network call ran end
                // with cancellation instead of applying stale details.
                repository.getChatDetails(chatPublicUid).also { currentCoroutineContext().ensureActive() }
            }
                .onSuccess { details ->
                    _uiState.update {
                        val retainedDetails = withRetainedMessageHistory(details, it.details)
                        it.copy(isLoading = false, details = retainedDetails, errorMessage = null)
                            .withPlaybackResponse(details)
                    }
                    // These follow-up steps run only after the new details are in the state.
                    acknowledgeVisibleThread()
                    playlistSharing.refreshPreviews()
                    replayPendingIfConnected()
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    if (handleAccessRevoked(error)) return@onFailure
                    // For example, a 403 counts as revoked access and clears the held details,
                    // while a 500 or a network error keeps the old details and only sets the
                    // message.
                    val revokedAccess = (error as? HttpException)?.code() in setOf(401, 403, 404)
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            details = if (revokedAccess) null else it.details,
                            errorMessage = error.persianUserError("این گفتگو در دسترس نیست.")
                        )
                    }
                }
        }
    }

    fun loadOlderMessages() {
        val currentState = _uiState.value
        val details = currentState.details ?: return
        // A null cursor means there are no older pages, so the call does nothing.
        val cursor = details.messageCursor ?: return
        // Skips while a full load or another page load is running, or once the screen is exiting
        // or blocked, so at most one page request is in flight.
        if (currentState.isLoading || currentState.isLoadingOlderMessages || currentState.exitToChatList || currentState.blockedByName != null) return

        _uiState.update { it.copy(isLoadingOlderMessages = true, olderMessagesError = null) }
        viewModelScope.launch {
            try {
                val page = repository.getOlderMessages(chatPublicUid, cursor)
                // A cursor equal to the one sent would fetch the same page again, so it is treated
                // as a failure and reported through olderMessagesError.
                if (page.nextCursor == cursor) {
                    throw IllegalStateException("Chat message cursor did not advance")
                }
                _uiState.update { state ->
                    val loadedDetails = state.details ?: return@update state
                    if (
                        state.exitToChatList ||
                        state.blockedByName != null ||
                        loadedDetails.messageCursor != cursor
                    ) return@update state
                    state.copy(
                        details = loadedDetails.copy(
                            messages = mergeChatMessages(page.messages, loadedDetails.messages),
                            messageCursor = page.nextCursor
                        )
                    )
                }
                playlistSharing.refreshPreviews()
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                if (!handleAccessRevoked(error)) {
                    _uiState.update {
                        it.copy(
                            olderMessagesError = error.persianUserError("پیام‌های قبلی دریافت نشد؛ دوباره تلاش کنید")
                        )
                    }
                }
            } finally {
                // Runs on success, failure and cancellation, so the loading flag never sticks.
                _uiState.update { it.copy(isLoadingOlderMessages = false) }
            }
        }
    }

    fun leave(onComplete: () -> Unit) {
        if (isLeaving) return
        isLeaving = true
        val details = _uiState.value.details
        // Null details count as not direct.
        val isDirectChat = details?.summary?.type == ChatType.DIRECT
        val syncGroupActive = _uiState.value.details?.playbackState?.let { !it.isClosed } == true
        // Non-direct chats, missing details and chats with an open playback state skip the server
        // calls and complete at once.
        if (!isDirectChat || syncGroupActive) {
            onComplete()
            return
        }
        viewModelScope.launch {
            try {
                // The steps run in order, and the first one to throw skips the rest and
                // onComplete.
                repository.leaveChat(chatPublicUid)
                repository.cancelMessageSends(chatPublicUid)
                repository.clearConversationCache(chatPublicUid)
            } catch (error: Exception) {
                // Clearing the flag lets the user retry after a failed leave.
                isLeaving = false
                if (!handleAccessRevoked(error)) {
                    _uiState.update {
                        it.copy(errorMessage = error.persianUserError("ترک گفتگو انجام نشد"))
                    }
                }
                return@launch
            }
            onComplete()
        }
    }

    fun updateDraft(value: String) {
        // Only changed text discards pending text; setting the same value keeps it.
        if (value != _uiState.value.draftMessage) {
            discardPendingText()
        }
        composerRevision += 1
        _uiState.update { it.copy(draftMessage = value) }
    }
}
