/*
 * Resends the chat's queued offline messages one at a time, while the conversation still allows
 * sending. Before each entry it reads the live view-model state, and it skips any entry that is
 * already in the history, not permitted or already in flight. A successful send removes the entry
 * from the store and merges the server's message into the state. The first thrown failure ends the
 * pass and sets the retry fields pendingReplayAfterMs and pendingReplayBackoffMs.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.data.chat.ChatPendingDeliveryStore
import com.example.streamingapp.domain.model.chat.ChatMessage
import kotlinx.coroutines.flow.update
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Replays the pending deliveries for [chatPublicUid] oldest first, stopping as soon as the chat
 * can no longer be composed. A delivered entry is removed from [store] and merged into the history.
 * Recoverable failures (I/O, HTTP 429 or 5xx) schedule a retry with exponential backoff; any other
 * failure blocks further replay.
 */
internal suspend fun ChatConversationViewModel.replayPendingIfConnected(store: ChatPendingDeliveryStore) {
    try {
        // Sorting by creation time sends messages in the order the user wrote them.
        val pending = store.list(chatPublicUid).sortedBy { it.createdAtMs }
        for (entry in pending) {
            val details = mutableState.value.details
            // The state is re-read for every entry because earlier sends may have changed it, and
            // returning here leaves all remaining entries in the store.
            if (details == null || !canComposeChat(details) || mutableState.value.exitToChatList) return
            // Drop the entry if history already has it as a delivered mine-message.
            if (details.messages.any { it.isMine && it.clientMessageUid == entry.clientUid }) {
                store.remove(entry.clientUid)
                clearRecoveredDelivery(entry)
                continue
            }
            val delivered: ChatMessage = when (entry.kind) {
                "text" -> {
                    // Entries skipped with continue stay in the store for a later pass, and the
                    // same holds for a null or blank body below.
                    if (!chatAllowsText(details) || sendingDraft) continue
                    val body = entry.content ?: continue
                    if (body.isBlank()) continue
                    // The flag is cleared in finally, so a thrown send cannot leave text sending
                    // blocked.
                    sendingDraft = true
                    val msg = try {
                        repository.sendTextMessage(
                            chatPublicUid = chatPublicUid,
                            content = entry.content,
                            replyToMessagePublicUid = entry.replyUid,
                            clientMessageUid = entry.clientUid,
                        )
                    } finally {
                        sendingDraft = false
                    }
                    msg
                }
                "voice" -> {
                    if (!chatAllowsVoice(details) || entry.voiceUri == null || entry.durationMs == null) continue
                    // Send-once ownership: never duplicate an in-flight UUID.
                    if (!activeVoiceUids.add(entry.clientUid)) continue
                    try {
                        repository.sendVoiceMessage(
                            chatPublicUid = chatPublicUid,
                            localVoiceUri = entry.voiceUri,
                            durationMs = entry.durationMs,
                            clientMessageUid = entry.clientUid,
                        )
                    } finally {
                        activeVoiceUids.remove(entry.clientUid)
                    }
                }
                else -> continue
            }
            // An entry is removed only after the repository returns, so a thrown send keeps it for
            // retry.
            store.remove(entry.clientUid)
            clearRecoveredDelivery(entry)
            mutableState.update { cur ->
                val d = cur.details
                val updatedDetails = if (d != null) {
                    // Voice entries get a fixed preview string, and text entries use their body,
                    // or an empty string when it is null.
                    val previewBody = if (entry.kind == "voice") "پیام صوتی" else (entry.content ?: "")
                    val updatedSummary = d.summary.copy(
                        lastMessagePreview = previewBody,
                        lastActivityAt = delivered.createdAt,
                    )
                    d.copy(summary = updatedSummary, messages = mergeChatMessages(d.messages, listOf(delivered)))
                } else {
                    null
                }
                cur.copy(details = updatedDetails, errorMessage = null)
            }
            // Any success resets the backoff to its 2000 ms base and clears the wait.
            pendingReplayBackoffMs = 2000L
            pendingReplayAfterMs = 0L
        }
    } catch (cancelled: CancellationException) {
        // Rethrowing cancellation stops it from being recorded as a delivery failure.
        throw cancelled
    } catch (error: Exception) {
        val code = (error as? HttpException)?.code()
        // For example, an IOException, 429 or 503 is recoverable, while a 400 or 404 is not.
        val recoverable = error is IOException || code == 429 || (code != null && code >= 500)
        if (recoverable) {
            // Starting from 2000, repeated failures wait 2000, 4000, 8000 and so on, with the
            // stored backoff capped at 60000.
            pendingReplayAfterMs = monotonicMs() + pendingReplayBackoffMs
            pendingReplayBackoffMs = (pendingReplayBackoffMs * 2).coerceAtMost(60000L)
        } else {
            // This sets the earliest retry to the largest Long, which is beyond any monotonic
            // reading.
            pendingReplayAfterMs = Long.MAX_VALUE
        }
        mutableState.update { cur ->
            cur.copy(
                errorMessage = if (recoverable) "پیام ارسال‌نشده محفوظ است؛ پس از برقراری ارتباط دوباره تلاش می‌شود."
                else "ارسال پیام ذخیره‌شده ممکن نشد؛ آن را بررسی و دوباره تلاش کنید.",
            )
        }
    }
}
