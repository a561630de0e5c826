/*
 * Sends recorded voice messages for one chat and replays stored pending deliveries. Each voice
 * send is written to the pending store before the repository call, so a failed or interrupted send
 * can be replayed later. All UI changes go through one MutableStateFlow exposed read-only as
 * state. A successful send merges the returned message into details; a failed one is remembered in
 * failedVoice for retryFailedVoice. Replay walks stored deliveries one at a time, and
 * clearRecoveredDelivery drops local tracking for each delivery that got through.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.chat.ChatPendingDelivery
import com.example.streamingapp.data.chat.ChatPendingDeliveryStore
import com.example.streamingapp.domain.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ChatConversationViewModel @Inject constructor(
    private val repository: ChatRepository,
    private val pendingStore: ChatPendingDeliveryStore? = null,
    private val monotonicMs: () -> Long = {
        android.os.SystemClock.elapsedRealtime()
    },
    savedStateHandle: SavedStateHandle? = null,
) : ViewModel() {
    private val chatPublicUid: String = savedStateHandle?.get<String>("chatPublicUid").orEmpty()
    private val mutableState = MutableStateFlow(ChatConversationUiState())
    val state: StateFlow<ChatConversationUiState> = mutableState.asStateFlow()
    private var pendingTextUid: String? = null
    private var pendingTextSignature: String? = null
    private var pendingTextReplyUid: String? = null
    // Replay is skipped while monotonicMs() is below this value; with the default 0 and the
    // default elapsed-time clock, the check never blocks.
    private var pendingReplayAfterMs = 0L
    private var pendingReplayJob: Job? = null
    // Maps a local recording URI to its clientUid, so resending the same file reuses the same UID
    // and pending-store key.
    private val pendingVoiceUids = mutableMapOf<String, String>()
    // UIDs whose send is in flight; this blocks a second concurrent send of the same recording.
    private val activeVoiceUids = mutableSetOf<String>()
    // The last failed recording as URI and duration, kept so retryFailedVoice can resend it.
    private var failedVoice: Pair<String, Long>? = null

    // Validates the chat and the duration, then persists and sends the recording on
    // viewModelScope, updating state on success or failure.
    fun finishAndSendVoice(localVoiceUri: String, durationMs: Long) {
        val chat = mutableState.value.details
        // The chat must allow voice and allow composing; otherwise the recording UI is reset and
        // nothing is sent.
        if (chat == null || !chatAllowsVoice(chat)) return cancelVoiceRecording()
        val composeChat = mutableState.value.details
        if (composeChat == null || !canComposeChat(composeChat)) return cancelVoiceRecording()
        // The inclusive range is 500 ms to 600 000 ms. For example, 499 takes the too-short
        // message and 600 001 takes the too-long one.
        if (durationMs !in 500L..600_000L) {
            mutableState.update {
                it.copy(
                    isRecordingVoice = false,
                    voiceRecordingMs = 0L,
                    error = if (durationMs < 500L)
                        "پیام صوتی خیلی کوتاه بود"
                    else
                        "پیام صوتی نباید بیشتر از ده دقیقه باشد",
                )
            }
            return
        }
        val clientUid = pendingVoiceUids.getOrPut(localVoiceUri) { UUID.randomUUID().toString() }
        // add returns false when this UID is already sending, so a repeated tap is ignored.
        if (!activeVoiceUids.add(clientUid)) return
        viewModelScope.launch {
            try {
            // Checked again because state can change before the coroutine runs.
            val current = mutableState.value.details
            if (current == null || !canComposeChat(current)) return@launch cancelVoiceRecording()
            val voiceChat = mutableState.value.details
            if (voiceChat == null || !chatAllowsVoice(voiceChat)) return@launch cancelVoiceRecording()
            try {
                // The store write comes before the network call so the message can be replayed. If
                // the write fails, sending stops, and the finally block still frees the UID.
                pendingStore?.put(
                    ChatPendingDelivery(
                        chatPublicUid = chatPublicUid,
                        clientUid = clientUid,
                        kind = "voice",
                        voiceDurationMs = durationMs,
                        voiceUri = localVoiceUri,
                    ),
                )
            } catch (e: Exception) {
                mutableState.update {
                    it.copy(
                        isRecordingVoice = false,
                        error = "ذخیرهٔ امن پیام صوتی انجام نشد؛ ارسال متوقف شد.",
                    )
                }
                return@launch
            }
            // runCatching catches every Throwable from the send, so any error becomes the failure
            // branch.
            runCatching {
                repository.sendVoiceMessage(
                    chatPublicUid = chatPublicUid,
                    voiceUri = localVoiceUri,
                    durationMilliseconds = durationMs,
                    clientUid = clientUid,
                )
            }.onSuccess { message ->
                runCatching { pendingStore?.remove(clientUid) }
                // The URI's UID is forgotten, so a later send of the same URI gets a fresh UID.
                pendingVoiceUids.remove(localVoiceUri)
                failedVoice = null
                mutableState.update {
                    it.copy(
                        isRecordingVoice = false,
                        voiceRecordingMs = 0L,
                        details = it.details?.copy(
                            summary = it.details.summary.copy(
                                lastMessagePreview = "پیام صوتی",
                                lastMessageAt = message.createdAt,
                            ),
                            messages = mergeChatMessages(it.details.messages, listOf(message)),
                        ),
                    )
                }
            }.onFailure { exception ->
                failedVoice = localVoiceUri to durationMs
                mutableState.update {
                    it.copy(
                        isRecordingVoice = false,
                        voiceRecordingMs = 0L,
                        error = persianUserError(
                            throwable = exception,
                            default = "ارسال پیام صوتی ناموفق بود؛ دوباره تلاش کنید",
                        ),
                    )
                }
            }
            } finally {
                // The in-flight guard is released on every exit path, including the early returns.
                activeVoiceUids.remove(clientUid)
            }
        }
    }

    fun retryFailedVoice() {
        // A retry runs the full validation again, so it can be refused if the chat state has
        // changed.
        val retry = failedVoice ?: return
        finishAndSendVoice(retry.first, retry.second)
    }

    fun canRetryFailedVoice(): Boolean = failedVoice != null

    // Resends stored deliveries for this chat. It does nothing without a store or details, while a
    // replay is active, or before pendingReplayAfterMs.
    private fun replayPendingIfConnected() {
        val store = pendingStore ?: return
        val chat = mutableState.value.details ?: return
        if (!canComposeChat(chat) || pendingReplayJob?.isActive == true ||
            monotonicMs() < pendingReplayAfterMs) return
        pendingReplayJob = viewModelScope.launch {
            // Deliveries are sent one after another in the store's order.
            store.forChat(chatPublicUid).forEach { delivery ->
                val ready = mutableState.value.details?.let(::canComposeChat) ?: return@launch
                if (!ready) return@launch
                runCatching {
                    if (delivery.kind == "voice") {
                        // A delivery missing its URI or duration is skipped and stays in the
                        // store.
                        val uri = delivery.voiceUri ?: return@forEach
                        val duration = delivery.voiceDurationMs ?: return@forEach
                        repository.sendVoiceMessage(
                            chatPublicUid = chatPublicUid,
                            voiceUri = uri,
                            durationMilliseconds = duration,
                            clientUid = delivery.clientUid,
                        )
                    } else {
                        val content = delivery.content ?: return@forEach
                        repository.sendTextMessage(
                            chatPublicUid = chatPublicUid,
                            content = content,
                            replyToMessageUid = delivery.replyToMessageUid,
                            clientUid = delivery.clientUid,
                        )
                    }
                }.onSuccess { message ->
                    store.remove(delivery.clientUid)
                    clearRecoveredDelivery(delivery)
                    mutableState.update { s ->
                        s.copy(
                            details = s.details?.copy(
                                messages = mergeChatMessages(s.details.messages, listOf(message)),
                            ),
                        )
                    }
                }.onFailure {
                    // The first failure ends the replay, leaving that delivery and the rest stored
                    // for a later run.
                    return@launch
                }
            }
        }
    }

    private fun clearRecoveredDelivery(delivery: ChatPendingDelivery) {
        // Text tracking is cleared only when the replayed delivery is the tracked pending text.
        if (pendingTextUid == delivery.clientUid) {
            pendingTextUid = null; pendingTextSignature = null; pendingTextReplyUid = null
            mutableState.update {
                // The draft is cleared only if its trimmed text equals the delivered content. For
                // example, a draft of " hi " is cleared after "hi" is delivered, but an edited
                // draft is kept.
                if (it.draftMessage.trim() == delivery.content) it.copy(
                    draftMessage = "",
                ) else it
            }
        }
        // A text delivery has no voice URI, so nothing is removed for it.
        delivery.voiceUri?.let(pendingVoiceUids::remove)
        if (failedVoice?.first == delivery.voiceUri) failedVoice = null
    }

    // Resets only the recording flags; error, the pending store and failedVoice are untouched.
    fun cancelVoiceRecording() {
        mutableState.update {
            it.copy(
                isRecordingVoice = false,
                voiceRecordingMs = 0L,
            )
        }
    }

}
