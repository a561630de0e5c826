/*
 * Drives one chat conversation's composer: it exposes UI state as a StateFlow, sends new text or
 * edits through the repository, and tracks message selection plus reply and edit context. A new
 * text send is first persisted to the optional pending store under a client message UID, and that
 * UID is reused when the same text and reply target are sent again. Success removes the stored
 * entry and merges the returned message into the list. The synchronous entry points and the
 * launched coroutine share composerRevision and sendingDraft: the first decides whether a finished
 * send may clear the composer, the second blocks overlapping sends.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.data.chat.ChatPendingDelivery
import com.example.streamingapp.data.chat.ChatPendingDeliveryStore
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.domain.repository.ChatRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * When pendingStore is null, sends skip persistence and every store call becomes a no-op through
 * safe calls.
 */
class ChatConversationViewModel(
    /** Public UID of the chat this view model is scoped to. */
    private val chatPublicUid: String,
    private val repository: ChatRepository,
    private val pendingStore: ChatPendingDeliveryStore? = null,
) : ViewModel() {
    /**
     * All state changes go through update, so each writer works on the latest value rather than a
     * stale snapshot.
     */
    private val mutableState = MutableStateFlow(ChatConversationUiState())
    val state: StateFlow<ChatConversationUiState> = mutableState.asStateFlow()

    /** Bumped whenever the composer switches to a new reply or edit context. */
    private var composerRevision: Long = 0

    /** True while a composer send or edit is in flight; blocks duplicate sends. */
    private var sendingDraft: Boolean = false

    // Client identity of the last saved text send, reused when the same text and reply target is sent again.
    private var pendingTextUid: String? = null
    private var pendingTextSignature: String? = null
    private var pendingTextReplyUid: String? = null

    /** Sends the composer draft, or submits it as an edit of the message being edited. */
    fun sendDraft() {
        val current = mutableState.value
        val details = current.details ?: return
        // Each guard returns silently: no details loaded, composing not allowed, text not allowed,
        // a blank trimmed draft, or a send already running.
        if (!canComposeChat(details)) return
        if (!chatAllowsText(details)) return
        val text = current.draftMessage.trim()
        if (text.isBlank()) return
        if (sendingDraft) return
        val replyTo = current.replyToMessage
        val editingMessage = current.editingMessage
        // Falls back to the reply target recorded by an earlier unfinished send, so a retry keeps
        // its original target after the reply context is gone.
        val replyToUid = replyTo?.publicUid ?: pendingTextReplyUid
        val signature = "$text\u0000${replyToUid.orEmpty()}"
        // A retry of the same signature reuses the stored UID; any change to text or reply target
        // produces a fresh random UUID.
        val clientMessageUid = pendingTextUid
            ?.takeIf { pendingTextSignature == signature }
            ?: UUID.randomUUID().toString()
        // Only new sends are persisted; edits go straight to the repository without a pending
        // record.
        if (editingMessage == null) {
            try {
                pendingStore?.put(
                    ChatPendingDelivery(
                        chatPublicUid = chatPublicUid,
                        clientMessageUid = clientMessageUid,
                        kind = "text",
                        text = text,
                        replyToUid = replyToUid,
                    ),
                )
            } catch (e: Exception) {
                mutableState.update {
                    it.copy(
                        sendError = "ذخیرهٔ امن پیام انجام نشد؛ ارسال متوقف شد.",
                    )
                }
                // A failed persist stops the send before any network call, and the previous
                // pending identity stays as it was.
                return
            }
        }
        // The identity is recorded before launching, so if the request fails, the next sendDraft
        // with the same signature reuses this UID.
        pendingTextSignature = signature
        pendingTextUid = clientMessageUid
        pendingTextReplyUid = replyToUid
        // The captured revision is later compared with composerRevision; replyToSelected and
        // editSelected bump it while the request is in flight.
        val revision = composerRevision
        // Set here and reset at the end of the coroutine, so a second sendDraft during the request
        // returns early.
        sendingDraft = true
        viewModelScope.launch {
            val result = runCatching {
                if (editingMessage != null) {
                    repository.editTextMessage(
                        chatPublicUid = chatPublicUid,
                        messagePublicUid = editingMessage.publicUid,
                        text = text,
                    )
                } else {
                    repository.sendTextMessage(
                        chatPublicUid = chatPublicUid,
                        text = text,
                        replyToUid = replyToUid,
                        clientMessageUid = clientMessageUid,
                    )
                }
            }
            result.onSuccess { savedMessage ->
                if (editingMessage == null) runCatching { pendingStore?.remove(clientMessageUid) }
                pendingTextUid = null
                pendingTextSignature = null
                pendingTextReplyUid = null
                // Apply the message returned by the server to the local state right away.
                // The composer is only cleared if its context has not changed since the send started.
                mutableState.update { latest ->
                    val latestDetails = latest.details
                    // Example: a send starts at revision 3 and the user picks a reply target,
                    // bumping it to 4; the mismatch leaves the new draft and context untouched.
                    val clearComposer = revision == composerRevision
                    latest.copy(
                        draftMessage = if (clearComposer) "" else latest.draftMessage,
                        replyToMessage = if (clearComposer) null else latest.replyToMessage,
                        editingMessage = if (clearComposer) null else latest.editingMessage,
                        sendError = null,
                        selectedMessage = null,
                        details =
                            latestDetails?.copy(
                                summary =
                                    latestDetails.summary.copy(
                                        text = text,
                                        lastMessageAt = savedMessage.createdAt,
                                    ),
                                messages =
                                    if (editingMessage == null) {
                                        // A new message is merged into the list, while an edit
                                        // replaces the entry whose publicUid matches the returned
                                        // message.
                                        mergeChatMessages(latestDetails.messages, listOf(savedMessage))
                                    } else {
                                        latestDetails.messages.map { message ->
                                            if (message.publicUid == savedMessage.publicUid) savedMessage else message
                                        }
                                    },
                            ),
                    )
                }
            }
            result.onFailure { sendError ->
                if (sendError is CancellationException) throw sendError
                // Non-HTTP failures give a null code and fall through to the generic retry
                // message.
                val errorCode = (sendError as? HttpException)?.code()
                val userMessage = when {
                    errorCode == 429 -> "تعداد پیام‌ها زیاد است؛ کمی صبر کنید و دوباره بفرستید."
                    errorCode == 422 -> "متن پیام معتبر نیست؛ آن را اصلاح کنید."
                    errorCode == 409 -> "وضعیت این پیام تغییر کرده است؛ گفتگو را تازه‌سازی کنید."
                    errorCode == 410 -> "این نوع ارسال در نسخهٔ فعلی پشتیبانی نمی‌شود."
                    errorCode == 403 || errorCode == 404 -> "اجازهٔ ارسال پیام در این گفتگو وجود ندارد."
                    else -> "ارسال پیام ناموفق بود؛ دوباره تلاش کنید"
                }
                mutableState.update { it.copy(sendError = userMessage) }
            }
            // Runs after either outcome, reopening the composer for the next send.
            sendingDraft = false
        }
    }

    /** Selects a message for the per-message actions dialog. */
    fun selectMessage(message: ChatMessage) {
        mutableState.update { it.copy(selectedMessage = message) }
    }

    /** Dismisses the per-message actions dialog without taking any action. */
    fun dismissMessageActions() {
        mutableState.update { it.copy(selectedMessage = null) }
    }

    /** Drops the saved pending text delivery and forgets its send identity. */
    private fun discardPendingText() {
        // The stored delivery is removed before its UID is forgotten; after these assignments it
        // could no longer be found.
        pendingTextUid?.let { uid -> pendingStore?.remove(uid) }
        pendingTextUid = null
        pendingTextSignature = null
        pendingTextReplyUid = null
    }

    /** Converts the selected message into reply context and closes the actions dialog. */
    fun replyToSelected() {
        discardPendingText()
        // Changing the context invalidates the revision captured by any in-flight send.
        composerRevision += 1
        mutableState.update { current ->
            current.copy(
                replyToMessage = current.selectedMessage,
                editingMessage = null,
                selectedMessage = null,
            )
        }
    }

    /**
     * Enters edit mode for the selected message and pre-fills the draft with
     * its current body. Only applies to the viewer's own plain text messages
     * that carry no shared content or playlist link; otherwise the selection
     * is just cleared.
     */
    fun editSelected() {
        discardPendingText()
        composerRevision += 1
        mutableState.update { current ->
            val sel = current.selectedMessage
            // Editing is limited to the viewer's own plain TEXT messages with no shared content
            // and no playlist UID in the body.
            val eligible = sel != null &&
                sel.isMine &&
                sel.type == ChatMessageType.TEXT &&
                sel.sharedContent == null &&
                chatPlaylistUid(sel.content) == null
            if (!eligible) {
                current.copy(selectedMessage = null)
            } else {
                current.copy(
                    editingMessage = sel,
                    replyToMessage = null,
                    draftMessage = sel.content,
                    selectedMessage = null,
                )
            }
        }
    }

}
