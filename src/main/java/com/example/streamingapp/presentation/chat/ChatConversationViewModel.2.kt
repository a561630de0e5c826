/*
 * Holds the UI state of one chat conversation and sends replies and read receipts for it through
 * the repository. All reads and writes go through mutableState, whose details hold the message
 * list and the summary, and state only exposes it read-only. A chat is marked read in two ways:
 * automatically when the thread becomes visible on the conversation page, and explicitly during
 * playback for one incoming message. Both paths compare the last message uid from before the
 * network call with the one after it, and clear the unread count only when no newer message
 * arrived in between.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.domain.repository.ChatRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatConversationViewModel internal constructor(
    internal val chatPublicUid: String,
    internal val repository: ChatRepository,
) : ViewModel() {
    internal val mutableState = MutableStateFlow(ChatConversationUiState())
    val state: StateFlow<ChatConversationUiState> = mutableState.asStateFlow()
    /**
     * Whether the thread is on screen. It is checked before the read request and again after it
     * succeeds, so hiding the thread while the request is in flight keeps the unread count as it
     * is.
     */
    private var threadVisible = false

    fun setThreadVisible(visible: Boolean) {
        // Repeated calls with the same value do nothing, so a read request is launched only on a
        // change from hidden to visible.
        if (threadVisible == visible) return
        threadVisible = visible
        if (visible) viewModelScope.launch { acknowledgeVisibleThread() }
    }

    suspend fun replyDuringPlayback(
        messageUid: String,
        body: String,
    ): Boolean {
        // Blank bodies and uids that are not valid playback targets return false without any
        // network call.
        if (body.isBlank()) return false
        playbackMessageTarget(messageUid) ?: return false
        return try {
            val reply =
                repository.sendTextMessage(
                    chatUid = chatPublicUid,
                    body = body.trim(),
                    clientMessageUid = messageUid,
                )
            mutableState.update { state ->
                state.copy(
                    details =
                        state.details?.let { details ->
                            val messages = details.messages.filterNot { it.publicUid == reply.publicUid } + reply
                            details.copy(
                                summary =
                                    details.summary.copy(
                                        lastMessagePreview = reply.content,
                                        lastMessageAt = reply.createdAt,
                                    ),
                                messages = messages,
                            )
                        },
                    errorMessage = null,
                )
            }
            true
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            mutableState.update { state ->
                state.copy(
                    errorMessage = "\u0627\u0631\u0633\u0627\u0644 \u067e\u0627\u0633\u062e \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f",
                )
            }
            false
        }
    }

    suspend fun readDuringPlayback(messageUid: String): Boolean {
        playbackMessageTarget(messageUid) ?: return false
        // This snapshot is taken before the request so the later comparison can tell whether
        // messages arrived while it was in flight.
        val openedDetails = mutableState.value.details ?: return false
        return try {
            repository.markChatAsRead(chatPublicUid)
            mutableState.update { state ->
                val currentDetails = state.details
                val latestCurrentUid = currentDetails?.messages?.lastOrNull()?.publicUid
                // Suppose the snapshot ended with m5 and m6 arrived during the request. The latest
                // uid m6 differs from m5, so the state is returned unchanged and the unread count
                // stays as it is.
                if (latestCurrentUid == openedDetails.messages.lastOrNull()?.publicUid) {
                    state.copy(
                        details =
                            currentDetails?.copy(
                                summary = currentDetails.summary.copy(unreadCount = 0),
                            ),
                    )
                } else {
                    state
                }
            }
            true
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            mutableState.update { state ->
                state.copy(
                    errorMessage = "\u062e\u0648\u0627\u0646\u062f\u0646 \u067e\u06cc\u0627\u0645 \u062b\u0628\u062a \u0646\u0634\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f",
                )
            }
            false
        }
    }

    /**
     * Returns null, which callers treat as a rejection, if details are not loaded or the chat is
     * blocked, banned or closed. Otherwise it returns the first message with this uid that belongs
     * to this chat, is not the user's own message and is not a system message.
     */
    private fun playbackMessageTarget(uid: String): ChatMessage? {
        val details = mutableState.value.details ?: return null
        if (details.blocked || details.chatBanned || details.summary.isClosed) return null
        return details.messages.firstOrNull { message ->
            message.publicUid == uid &&
                message.chatPublicUid == chatPublicUid &&
                !message.isMine &&
                message.type != ChatMessageType.SYSTEM
        }
    }

    private suspend fun acknowledgeVisibleThread() {
        // A distinct snapshot prevents bulk-marking messages that arrive while
        // the read request is in flight or after the conversation is hidden.
        val openedDetails = mutableState.value.details ?: return
        // Marks the chat read only while the thread is visible and the conversation page is
        // showing.
        if (!threadVisible || mutableState.value.currentPage != ChatConversationPage.CONVERSATION) {
            return
        }
        runCatching { repository.markChatAsRead(chatPublicUid) }
            .onSuccess {
                mutableState.update { state ->
                    if (!threadVisible) return@update state
                    val currentDetails = state.details
                    val latestCurrentUid = currentDetails?.messages?.lastOrNull()?.publicUid
                    if (latestCurrentUid != openedDetails.messages.lastOrNull()?.publicUid) {
                        return@update state
                    }
                    state.copy(
                        details =
                            currentDetails?.copy(
                                summary = currentDetails.summary.copy(unreadCount = 0),
                            ),
                    )
                }
            }.onFailure { if (it is CancellationException) throw it }
    }
}
