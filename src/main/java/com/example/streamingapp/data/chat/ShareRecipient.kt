/*
 * Describes one share candidate; only userUid and displayName must be supplied.
 */
package com.example.streamingapp.data.chat

/**
 * By default canSend, canRequest, canGroupReceive and following are false, requestState is "none",
 * chatUid and requestUid are null, and avatarUrl and lastSeenLabel are empty.
 */
data class ShareRecipient(
    val userUid: String,
    val displayName: String,
    val avatarUrl: String = "",
    val chatUid: String? = null,
    val canSend: Boolean = false,
    val following: Boolean = false,
    val requestUid: String? = null,
    val requestState: String = "none",
    val canRequest: Boolean = false,
    val lastSeenLabel: String = "",
    val canGroupReceive: Boolean = false,
)
