/*
 * In-app broadcast message with a type, read state, optional call-to-action and expiry.
 */
package com.example.streamingapp.domain.model

/**
 * Fields left out default to no expiry, not important and no release version code.
 */
data class BroadcastMessage(
    val id: String,
    val title: String,
    val body: String,
    val type: BroadcastMessageType,
    val createdAt: Long,
    val isRead: Boolean,
    val ctaLabel: String?,
    val ctaDeeplink: String?,
    val expireAtMs: Long? = null,
    val isImportant: Boolean = false,
    val releaseVersionCode: Long? = null,
)
