package com.example.streamingapp.data.remote

/**
 * One broadcast notice sent to users. The call-to-action fields, expiry, importance flag and
 * release version code are optional.
 */
data class BroadcastDto(
    val id: String,
    val title: String,
    val body: String,
    val type: String,
    val createdAt: Long,
    val isRead: Boolean,
    val ctaLabel: String? = null,
    val ctaDeeplink: String? = null,
    val expireAtMs: Long? = null,
    val isImportant: Boolean? = null,
    val releaseVersionCode: Long? = null,
)
