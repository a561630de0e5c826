/*
 * Must run inside a coroutine, and cancelling it during the wait skips both the reset and the
 * close.
 */
package com.example.streamingapp.presentation.player

import com.example.streamingapp.domain.model.social.PublicWatchSession
import kotlinx.coroutines.delay

// Closes public playback once the remaining time has passed, unless the session has changed meanwhile.
internal suspend fun startAvailabilityExpiry(
    remaining: Long,
    controller: PublicWatchSessionController,
    session: PublicWatchSession,
    generation: Long,
) {
    // A zero or negative remaining value returns at once, so the check runs immediately.
    delay(remaining)
    // A timer whose session or generation is no longer current exits without touching anything.
    if (!controller.isCurrent(session.publicUid, generation)) return
    PublicPlaybackPreference.reset()
    controller.onPlaybackClosed()
}
