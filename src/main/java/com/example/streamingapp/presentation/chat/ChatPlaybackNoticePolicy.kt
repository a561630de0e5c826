/*
 * Chooses the one playback notice to show during shared watching. Unread messages from the current
 * chat, counted only while its thread is hidden, are converted to WatchSessionMessage and combined
 * with accepted messages from other chats. The combined list is deduplicated, dismissed entries
 * are removed, and the oldest is returned. The same file also builds the shared seek and toggle
 * commands.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.domain.model.social.WatchSessionMessage

/**
 * Including the chat uid keeps messages with equal public uids in different chats distinct. The
 * same key is checked against the dismissed set.
 */
internal fun playbackNoticeKey(message: WatchSessionMessage): String =
    "${message.chatPublicUid}:${message.publicUid}"

internal fun nextPlaybackNotice(
    currentMessages: List<ChatMessage>,
    acceptedMessages: List<WatchSessionMessage>,
    currentChatUid: String,
    threadVisible: Boolean,
    observedCurrentIds: Set<String>,
    dismissed: Set<String>,
): WatchSessionMessage? {
    // A visible thread means the current chat's messages are already on screen, so they produce no
    // notices.
    val currentNotices = if (threadVisible) {
        emptyList()
    } else {
        // Only the newest 100 messages of the current chat are considered.
        currentMessages.takeLast(100)
            .filter {
                it.chatPublicUid == currentChatUid &&
                    !it.isMine &&
                    it.type != ChatMessageType.SYSTEM &&
                    it.publicUid !in observedCurrentIds
            }
            .map {
                // A missing sender gets a fixed fallback name and an empty avatar. Voice messages
                // show a fixed label instead of their content.
                WatchSessionMessage(
                    cursor = it.sequence,
                    publicUid = it.publicUid,
                    chatPublicUid = it.chatPublicUid,
                    senderPublicUid = it.sender?.publicUid.orEmpty(),
                    senderDisplayName = it.sender?.displayName ?: "همراه شما",
                    senderAvatarUrl = it.sender?.avatarUrl.orEmpty(),
                    content = if (it.type == ChatMessageType.VOICE) "پیام صوتی" else it.content,
                    createdAt = it.createdAt,
                    isMine = false,
                    isReadByPeer = false,
                )
            }
    }
    // The current chat is excluded here so its messages come only from the filtered list above.
    val acceptedNotices = acceptedMessages.filter { !it.isMine && it.chatPublicUid != currentChatUid }
    // minByOrNull returns the earliest createdAt, or null when nothing remains.
    return (currentNotices + acceptedNotices)
        .distinctBy(::playbackNoticeKey)
        .filter { playbackNoticeKey(it) !in dismissed }
        .minByOrNull { it.createdAt }
}

/**
 * Clamps the position into 0..duration, and a negative duration counts as 0. For example, 12000
 * with a duration of 10000 becomes 10000.
 */
internal fun sharedSeekCommand(positionMs: Long, durationMs: Long, authoritativePlaying: Boolean): SharedPlaybackCommand =
    SharedPlaybackCommand(positionMs.coerceIn(0L, durationMs.coerceAtLeast(0L)), authoritativePlaying)

/**
 * After the decoder ends, a toggle restarts playback from 0. Otherwise it inverts the
 * authoritative playing state.
 */
internal fun sharedToggleCommand(positionMs: Long, authoritativePlaying: Boolean, decoderEnded: Boolean): SharedPlaybackCommand =
    if (decoderEnded) {
        SharedPlaybackCommand(positionMs = 0L, isPlaying = true)
    } else {
        SharedPlaybackCommand(positionMs.coerceAtLeast(0L), !authoritativePlaying)
    }
