/*
 * Drives user search and per-user actions by replacing an immutable UserSearchUiState in one
 * MutableStateFlow, which the UI reads only through state. Friend requests and blocks share one
 * wrapper that clears the error, calls the repository, then reruns the search to refresh results.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.ChatRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UserSearchViewModel(private val repository: ChatRepository) : ViewModel() {
    private val mutableState = MutableStateFlow(UserSearchUiState())
    val state: StateFlow<UserSearchUiState> = mutableState.asStateFlow()

    fun updateQuery(query: String) { mutableState.update { it.copy(query = query) } }

    fun search() {
        viewModelScope.launch {
            mutableState.update { it.copy(isLoading = true, error = null) }
            // The query is read from state when this coroutine runs, not when search was called;
            // failures pass through persianUserError with a fixed Persian fallback.
            runCatching { repository.searchUsers(state.value.query) }
                .onSuccess { users -> mutableState.update { it.copy(isLoading = false, results = users) } }
                .onFailure { error -> mutableState.update {
                    it.copy(isLoading = false, error = error.persianUserError("جستجو ناموفق بود"))
                } }
        }
    }

    fun sendFriendRequest(userUid: String) {
        performUserAction("ارسال درخواست گفتگو ممکن نشد؛ دوباره تلاش کنید.") {
            repository.sendFriendRequest(userUid)
        }
    }

    fun block(userUid: String) {
        performUserAction("مسدود کردن کاربر ممکن نشد؛ دوباره تلاش کنید.") {
            repository.blockUser(userUid)
        }
    }

    private fun performUserAction(failureMessage: String, action: suspend () -> Unit) {
        viewModelScope.launch {
            mutableState.update { it.copy(error = null) }
            try {
                action()
                // Reached only after the action succeeds; search launches its own coroutine, so
                // this returns at once.
                search()
            } catch (cancellation: CancellationException) {
                // Rethrown so that cancelling viewModelScope never becomes a failure message.
                throw cancellation
            } catch (_: Throwable) {
                // Any other failure shows the caller's message and leaves results and isLoading
                // unchanged.
                mutableState.update { it.copy(error = failureMessage) }
            }
        }
    }
}
