/*
 * Shared thresholds and clock helpers for the chat sync policy.
 */
package com.example.streamingapp.presentation.chat

internal const val CHAT_SYNC_TOLERANCE_MS = 3_000L

internal const val CHAT_RECOVERY_BUFFER_MS = 60_000L

internal const val CHAT_CACHE_WINDOW_MS = 600_000L

internal fun chatMonotonicMs(): Long = System.nanoTime() / 1_000_000L

/**
 * Fresh only when a response was recorded, the clock has not run backwards, and the response is
 * under 10 s old.
 */
internal fun chatAuthorityFresh(lastResponseElapsedMs: Long, nowElapsedMs: Long): Boolean =
    lastResponseElapsedMs > 0L && nowElapsedMs >= lastResponseElapsedMs &&
        nowElapsedMs - lastResponseElapsedMs < 10_000L
