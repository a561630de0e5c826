/*
 * Immutable chat user profile; optional profile fields default to empty strings, never null.
 */
package com.example.streamingapp.domain.model.chat

data class ChatUser(
    val publicUid: String,
    val displayName: String,
    val username: String,
    val avatarUrl: String = "",
    val bio: String = "",
    val lastSeenLabel: String = "",
    val publicStatus: String = ""
)
