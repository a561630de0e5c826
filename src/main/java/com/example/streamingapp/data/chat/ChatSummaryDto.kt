/*
 * Holds one chat's summary for a list row: identity and type, display text, unread count, last
 * activity, mute, closed and pinned flags, and public details; only publicUid, type and title lack
 * defaults.
 */
package com.example.streamingapp.data.chat

data class ChatSummaryDto(
    val publicUid: String,
    val type: String,
    val title: String,
    val subtitle: String = "",
    val avatarUrl: String = "",
    val unreadCount: Int = 0,
    val lastMessagePreview: String = "",
    val lastActivityAt: Long = 0L,
    val isMuted: Boolean = false,
    val isClosed: Boolean = false,
    val publicIdentifier: String = "",
    val publicDescription: String = "",
    val memberCount: Int = 0,
    val isPinned: Boolean = false
)
