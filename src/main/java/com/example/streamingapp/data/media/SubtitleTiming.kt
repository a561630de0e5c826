/*
 * Keeps a subtitle delay whose value is visible across threads through @Volatile; adjust and reset
 * both return the new value.
 */
package com.example.streamingapp.data.media

/**
 * User-adjustable subtitle timing offset.
 */
class SubtitleTiming {
    @Volatile
    var delayMs: Long = 0L
        private set

    // Clamps the offset to ±30 s.
    fun adjust(deltaMs: Long): Long {
        // Example: 25000 plus 10000 gives 30000, not 35000.
        delayMs = (delayMs + deltaMs).coerceIn(-30_000L, 30_000L)
        return delayMs
    }

    fun reset(): Long {
        delayMs = 0L
        return delayMs
    }
}
