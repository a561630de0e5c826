/*
 * Decides once per instance where playback resumes and holds that target until the source can
 * seek. A positive requested position beats a saved one. seekWhenReady hands the target out once
 * and clears it, and startOver discards it and blocks later consumption.
 */
package com.example.streamingapp.presentation.player

internal class PlaybackResumeInitializer {
    private var initialized = false
    private var pendingPositionMs: Long? = null

    fun consume(requestedPositionMs: Long, savedPositionMs: Long?): Long? {
        // Runs at most once, and not at all when there is neither a positive request nor a saved
        // position.
        if (initialized || (requestedPositionMs <= 0L && savedPositionMs == null)) return null
        initialized = true
        return (if (requestedPositionMs > 0L) requestedPositionMs else savedPositionMs ?: 0L)
            .coerceAtLeast(0L).also { position ->
                pendingPositionMs = position.takeIf { it > 0L }
            }
    }

    fun positionForSource(
        requestedPositionMs: Long,
        savedPositionMs: Long?,
        currentPositionMs: Long,
    ): Long {
        val consumed = consume(requestedPositionMs, savedPositionMs)
        // A pending absolute position takes precedence over the current position.
        return pendingPositionMs ?: consumed ?: currentPositionMs.coerceAtLeast(0L)
    }

    /**
     * Returns the pending absolute position once the source is ready and seekable.
     * A non-seekable source yields null and keeps the pending target.
     */
    fun seekWhenReady(
        currentPositionMs: Long,
        durationMs: Long,
        seekable: Boolean,
    ): Long? {
        val target = pendingPositionMs ?: return null
        if (!seekable) {
            return null
        }
        pendingPositionMs = null
        // Skips targets at or past the end, or less than 500 ms ahead, so a target of 10,000 with
        // current 9,700 gives null.
        return target.takeIf {
            (durationMs <= 0L || it < durationMs) &&
                (currentPositionMs <= 0L || it - currentPositionMs > 500L)
        }
    }

    fun startOver() {
        initialized = true
        pendingPositionMs = null
    }
}
