/*
 * Keeps the chat list screen's state in one StateFlow. It loads the full chat list and the ban
 * status from the repository, then derives the visible rows and unread counters from them. Filter
 * changes and repository invalidations both go through refresh, which cancels any refresh still
 * running. Delete, pin and block actions run one at a time behind the actionInProgress flag and
 * trigger a silent refresh when they succeed.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.chat.ChatFilter
import com.example.streamingapp.domain.model.chat.ChatSummary
import com.example.streamingapp.domain.model.chat.ChatType
import com.example.streamingapp.domain.repository.ChatRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * currentUserId is the signed-in user's public uid when the caller knows it.
 */
class ChatsViewModel(
    private val repository: ChatRepository,
    val currentUserId: String? = null,
) : ViewModel() {
    private val mutableState = MutableStateFlow(ChatsUiState())
    val state: StateFlow<ChatsUiState> = mutableState.asStateFlow()
    /**
     * Holds the running refresh so that a newer refresh can cancel it, leaving only the latest
     * fetch to write state.
     */
    private var listJob: Job? = null

    init {
        refresh()
        // Reloads caused by invalidations are silent, so the current list stays on screen without
        // a loading indicator or a cleared error.
        viewModelScope.launch {
            repository.observeInvalidations().collect { refresh(silent = true) }
        }
    }

    fun setFilter(filter: ChatFilter) {
        mutableState.update { it.copy(filter = filter) }
        refresh()
    }

    /**
     * A refresh the user asked for (a pull or a retry) is never silent.
     */
    fun refresh(userInitiated: Boolean = false, silent: Boolean = false) {
        listJob?.cancel()
        listJob = viewModelScope.launch {
            if (!silent || userInitiated) mutableState.update { it.copy(isLoading = true, error = null) }
            runCatching {
                val ban = repository.getBanStatus()
                val rows = repository.getChats(ChatFilter.ALL)
                ban to rows
            }.onSuccess { (ban, rows) ->
                mutableState.update { state ->
                    state.copy(
                        isLoading = false,
                        allChats = rows,
                        chats = when (state.filter) {
                            // Filtering runs on the full list, which is always fetched with ALL.
                            // For example, with three rows of which one is GROUP, the GROUP filter
                            // shows one row, while totalUnreadCount below still sums all three.
                            ChatFilter.ALL -> rows
                            ChatFilter.DIRECT -> rows.filter { it.type == ChatType.DIRECT }
                            ChatFilter.GROUP -> rows.filter { it.type == ChatType.GROUP }
                        },
                        totalUnreadCount = rows.sumOf { it.unreadCount },
                        groupUnreadCount = rows.filter { it.type == ChatType.GROUP }.sumOf { it.unreadCount },
                        banStatus = ban,
                        error = null,
                        actionInProgress = state.actionInProgress
                    )
                }
            }.onFailure { error ->
                if (error is kotlinx.coroutines.CancellationException) throw error
                // runCatching also catches the cancellation caused by a newer refresh, and
                // rethrowing it above stops a cancelled fetch from writing an error. A failure
                // that is not an HTTP error gives a null status, so the cached rows are kept.
                val status = (error as? HttpException)?.code()
                // Unauthorized or forbidden: drop the cached chats and counters
                val denied = status == 401 || status == 403
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        allChats = if (denied) emptyList() else it.allChats,
                        chats = if (denied) emptyList() else it.chats,
                        totalUnreadCount = if (denied) 0 else it.totalUnreadCount,
                        groupUnreadCount = if (denied) 0 else it.groupUnreadCount,
                        error = error.persianUserError("گفتگوها بارگذاری نشدند؛ دوباره تلاش کنید.")
                    )
                }
            }
        }
    }

    fun deleteChat(chat: ChatSummary, twoSided: Boolean) {
        // Two-sided deletion applies only to direct chats; for any other chat type the call
        // returns without a request.
        if (twoSided && chat.type != ChatType.DIRECT) return
        runChatAction { repository.deleteChat(chat.publicUid, twoSided) }
    }

    fun togglePin(chat: ChatSummary) {
        runChatAction { repository.setChatPinned(chat.publicUid, !chat.isPinned) }
    }

    /**
     * Leaving removes the chat from this user's list only: a group goes on for its other members.
     */
    fun leaveChat(chat: ChatSummary) {
        runChatAction { repository.deleteChat(chat.publicUid, false) }
    }

    fun blockChat(chat: ChatSummary) {
        if (chat.type != ChatType.DIRECT) return
        runChatAction { repository.setChatBlocked(chat.publicUid, true) }
    }

    private fun runChatAction(action: suspend () -> Unit) {
        // Drops a second action while one is pending; the check and the flag update both happen
        // before the coroutine starts.
        if (state.value.actionInProgress) return
        mutableState.update { it.copy(actionInProgress = true, actionError = null) }
        viewModelScope.launch {
            try {
                action()
                // refresh launches its own job and returns at once, so the finally block clears
                // the flag before the reload finishes.
                refresh(silent = true)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Failures go to actionError, separate from the list's error, and leave the rows
                // untouched; the text passed in is the fallback message.
                mutableState.update { it.copy(actionError = error.persianUserError("عملیات گفتگو انجام نشد؛ دوباره تلاش کنید.")) }
            } finally {
                mutableState.update { it.copy(actionInProgress = false) }
            }
        }
    }
}
