/*
 * Holds the broadcast inbox screen state in one StateFlow and changes it through the repository.
 * The first load starts at construction, and a long-lived collector replaces the list whenever the
 * repository pushes updates. Explicit load, refresh and open calls each run in their own coroutine
 * and write partial copies of the same state, so the last write wins on shared fields such as
 * messages.
 */
package com.example.streamingapp.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.BroadcastRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class BroadcastInboxViewModel(
    private val repo: BroadcastRepository,
) : ViewModel() {

    /**
     * Only this class writes the state, and always through update, so each change is a copy of the
     * latest value.
     */
    private val _state = MutableStateFlow(BroadcastInboxUiState())
    val state: StateFlow<BroadcastInboxUiState> = _state.asStateFlow()

    init {
        load()
        // This collector runs until viewModelScope is cancelled. An open message is swapped for
        // its fresh copy by id, or becomes null if the pushed list no longer contains it.
        viewModelScope.launch {
            repo.messageUpdates.collect { freshMessages ->
                _state.update { current ->
                    current.copy(
                        messages = freshMessages,
                        // If the user currently has a message open, keep it consistent
                        // with the refreshed list.
                        selectedMessage = current.selectedMessage?.let { sel ->
                            freshMessages.firstOrNull { it.id == sel.id }
                        },
                    )
                }
            }
        }
    }

    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val messages = repo.getMessages()
                _state.update { it.copy(messages = messages, isLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.persianUserError()) }
            }
        }
    }

    /**
     * Unlike load, this uses its own flag and leaves error alone on failure, so the current list
     * stays visible.
     */
    fun refresh() {
        viewModelScope.launch {
            _state.update { it.copy(isRefreshing = true) }
            try {
                val messages = repo.getMessages()
                _state.update { it.copy(messages = messages, isRefreshing = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _state.update { it.copy(isRefreshing = false) }
            }
        }
    }

    /**
     * Marks a message as read in the background without affecting the opened sheet.
     */
    fun markAsRead(id: String) {
        viewModelScope.launch {
            try {
                repo.markAsRead(id)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Best-effort: failures are ignored.
            }
        }
    }

    /** Fetch a message by id, then open & read it. */
    fun openMessage(id: String) {
        viewModelScope.launch {
            // The previous selection is cleared first so a stale message is not shown while the
            // fetch is in flight.
            _state.update { it.copy(selectedMessage = null, isDetailLoading = true, error = null) }
            try {
                val msg = repo.getMessage(id)
                if (msg == null) {
                    // The message is no longer available.
                    _state.update { it.copy(isDetailLoading = false, error = "این پیام دیگر در دسترس نیست") }
                    return@launch
                }
                _state.update { it.copy(selectedMessage = msg, isDetailLoading = false) }
                // Only unread messages are marked. If markAsRead throws, the message that was just
                // opened stays open.
                if (!msg.isRead) {
                    try {
                        repo.markAsRead(id)
                        // Update local cache so the list shows read state immediately.
                        val updated = _state.value.messages.map { m ->
                            if (m.id == id) m.copy(isRead = true) else m
                        }
                        _state.update { it.copy(messages = updated) }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        // Best-effort: failures are ignored.
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(selectedMessage = null, isDetailLoading = false, error = e.persianUserError()) }
            }
        }
    }

    /**
     * This does not reset isOpening. An openMessage still in flight can set selectedMessage again
     * after this call.
     */
    fun clearSelectedMessage() {
        _state.update { it.copy(selectedMessage = null) }
    }
}
