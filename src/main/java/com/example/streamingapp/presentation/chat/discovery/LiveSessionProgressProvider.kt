/*
 * Returns a live session's playback position as a fraction of its duration, clamped to the range 0
 * to 1.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.PublicLiveSession

internal class LiveSessionProgressProvider(
    private val live: PublicLiveSession,
) : Function0<Float> {
    override fun invoke(): Float {
        // A duration of zero or less gives 0 instead of dividing. For example, 30000 of 120000 ms
        // gives 0.25, and a position past the end clamps to 1.
        return if (live.durationMs > 0L) {
            (
                live.authoritativePositionMs.toFloat() /
                    live.durationMs
            ).coerceIn(0f, 1f)
        } else {
            0f
        }
    }
}
