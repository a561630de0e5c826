/*
 * Holds one chat's summary as an immutable value; only publicUid, type, title and subtitle must be
 * given, all others default to empty, zero or false.
 */
package com.example.streamingapp.domain.model.chat

/**
 * As a data class, equality and copy cover every field, including unreadCount and isPinned.
 */
data class ChatSummary(
    val publicUid: String,
    val type: ChatType,
    val title: String,
    val subtitle: String,
    val avatarUrl: String = "",
    val unreadCount: Int = 0,
    val lastMessagePreview: String = "",
    val lastActivityAt: Long = 0L,
    val isMuted: Boolean = false,
    val isClosed: Boolean = false,
    val publicIdentifier: String = "",
    val publicDescription: String = "",
    val memberCount: Int = 0,
    val isPinned: Boolean = false,
)
