/*
 * Keeps older chat messages across a refresh by merging a newly fetched ChatDetails with the copy
 * held before it. withRetainedMessageHistory first keeps whichever playback state has the higher
 * sequence within the same session. It then prepends earlier messages from the previous copy, but
 * only when they reach the first newly loaded message without a gap. mergeChatMessages
 * deduplicates and orders the combined list.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatMessage

internal fun ChatDetails.withRetainedMessageHistory(previous: ChatDetails?): ChatDetails {
    // With no previous copy, or a different chat, there is no history to reuse.
    if (previous == null || previous.summary.publicUid != summary.publicUid) return this
    val previousSession = previous.playbackState
    val latestSession = playbackState
    // A lower sequence in the same session means the fetch is stale. For example, previous 7 and
    // latest 5 keeps the previous state.
    val authoritativePlayback = if (
        previousSession != null &&
        latestSession != null &&
        previousSession.sessionPublicUid == latestSession.sessionPublicUid &&
        latestSession.sequence < previousSession.sequence
    ) {
        copy(playbackState = previousSession)
    } else {
        this
    }
    if (authoritativePlayback.messageCursor == null) return authoritativePlayback
    val firstLoaded = authoritativePlayback.messages.firstOrNull()?.sequence ?: return authoritativePlayback
    if (firstLoaded <= 0) return authoritativePlayback
    // Only previous messages with sequence 1 to firstLoaded−1 can come before the new page.
    val coveredHistory = previous.messages.filter {
        it.sequence in 1..<firstLoaded
    }
    if (coveredHistory.isEmpty()) return authoritativePlayback
    val newestRetained = coveredHistory.maxOfOrNull { it.sequence } ?: 0L
    // Gap check: with firstLoaded 40 and newest retained 35, 40 > 36, so the history is dropped.
    // With a newest of 39 or more, it is merged.
    if (firstLoaded > newestRetained + 1) return authoritativePlayback
    // The previous cursor is taken because the list now reaches back as far as the previous one
    // did.
    return authoritativePlayback.copy(
        messages = mergeChatMessages(coveredHistory, authoritativePlayback.messages),
        messageCursor = previous.messageCursor,
    )
}

// Deduplicates by client uid (falling back to public uid), then by public uid, and orders by sequence or creation time.
internal fun mergeChatMessages(older: List<ChatMessage>, current: List<ChatMessage>): List<ChatMessage> =
    (older + current)
        .associateBy { it.clientMessageUid?.takeIf(String::isNotBlank) ?: it.publicUid }.values
        .associateBy { it.publicUid }.values
        .sortedWith(
            compareBy(
                { it.sequence.takeIf { value -> value > 0L } ?: it.createdAt },
                { it.publicUid },
            ),
        )

@JvmName("retainMessageHistory")
internal fun withRetainedMessageHistory(updated: ChatDetails, current: ChatDetails?): ChatDetails =
    updated.withRetainedMessageHistory(current)
