package com.example.streamingapp.data.repository

/** Raw broadcast item as parsed from JSON. */
internal data class BroadcastJson(
    val id: String = "",
    val title: String = "",
    val body: String = "",
    val type: String = "INFO",
    val createdAt: Long = 0L,
    val isRead: Boolean = false,
    val ctaLabel: String? = null,
    val ctaDeeplink: String? = null
)
