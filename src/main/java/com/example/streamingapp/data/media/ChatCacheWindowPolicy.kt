/*
 * Pure timing rules for the chat disk cache: a ten-minute window around the play position, a
 * prefetch gate, and span expiry.
 */
package com.example.streamingapp.data.media

internal const val CHAT_DISK_WINDOW_MS = 600_000L

internal fun chatCacheWindow(positionMs: Long, durationMs: Long): LongRange {
    val start = positionMs.coerceAtLeast(0L)
    val end = if (durationMs > 0L) minOf(durationMs, start + CHAT_DISK_WINDOW_MS) else start + CHAT_DISK_WINDOW_MS
    // Position 900_000 with duration 1_000_000 gives the window 300_000..1_000_000.
    return (start - CHAT_DISK_WINDOW_MS).coerceAtLeast(0L)..end
}

internal fun chatPrefetchAllowed(
    playing: Boolean,
    authorityFresh: Boolean,
    forwardBufferMs: Long,
    foregroundLoading: Boolean,
    recovering: Boolean = false,
): Boolean = authorityFresh && !foregroundLoading && (recovering || (playing && forwardBufferMs >= 60_000L))

internal fun chatSpanExpired(lastTouchedMs: Long, nowMs: Long, pinned: Boolean): Boolean =
    !pinned && nowMs >= lastTouchedMs && nowMs - lastTouchedMs >= CHAT_DISK_WINDOW_MS
