/*
 * Makes local chat-room playback follow a remote position by turning each sampled snapshot into a
 * decision to play, pause, seek, change speed or cache ahead. evaluate must see every sample in
 * time order, because its fields carry state from one call to the next. Each call runs one phase:
 * preparing, fast join, steady playback with small speed nudges, or recovery that waits for enough
 * buffer around an anchor. finishSeek ends recovery, and rememberLoadTime tunes how far ahead a
 * cache target is placed.
 */
package com.example.streamingapp.presentation.chat

import kotlin.math.abs

internal class ChatSynchronizationPolicy {
    /**
     * Highest sample sequence seen so far; a rise marks a newer remote command.
     */
    private var sequence: Long? = null
    private var recovering = true
    private var joining = false
    /**
     * Position from which recovery measures its 60-second buffer requirement.
     */
    private var anchor: Long? = null
    private var cachedTarget: Long? = null
    private var windowStartedAt: Long? = null
    private var loadStartedAt: Long? = null
    /**
     * Learned load time, used to place cachedTarget ahead of the remote position.
     */
    private var estimatedWindowMs = 25_000L
    /**
     * Position of a seek that a ready player has not yet confirmed within tolerance.
     */
    private var seekInFlight: Long? = null
    private var pausedTarget: Long? = null
    private var deferredCommand = false
    private var wasPreparing = false
    private var prepared = false

    fun evaluate(sample: ChatSyncSample): ChatSyncDecision {
        // The order of checks matters: a personal pause wins even over stale authority.
        if (sample.personallyPaused) return ChatSyncDecision(play = false)
        if (!sample.authorityFresh) {
            recovering = true
            return ChatSyncDecision(play = false, loading = true)
        }
        if (sample.commandPending) return ChatSyncDecision()
        if (sequence == null && sample.fastJoin) joining = true
        val previousSequence = sequence
        // Ignore samples that are older than the last one seen.
        if (previousSequence != null && sample.sequence < previousSequence) {
            return ChatSyncDecision(loading = recovering, prefetchTargetMs = cachedTarget)
        }
        var newer = previousSequence != null && sample.sequence > previousSequence
        sequence = maxOf(previousSequence ?: sample.sequence, sample.sequence)
        // A non-positive duration means unknown length, so clamping and end checks never trigger.
        val duration = sample.durationMs.takeIf { it > 0L } ?: Long.MAX_VALUE
        val remote = sample.remotePositionMs.coerceIn(0L, duration)
        // Positive error means the local player is behind the remote position.
        val error = remote - sample.positionMs
        val nearEnd = duration != Long.MAX_VALUE &&
            sample.bufferedPositionMs >= duration - 250L

        if (recovering && loadStartedAt == null) loadStartedAt = sample.elapsedMs
        if (sample.preparing) {
            wasPreparing = true
            // A newer command during preparation restarts the buffer measurement from the new
            // remote position.
            if (newer) {
                anchor = remote
                prepared = false
                loadStartedAt = sample.elapsedMs
            }
            anchor = anchor ?: remote
            seekInFlight?.let { target ->
                if (!sample.ready || abs(sample.positionMs - target) > CHAT_SYNC_TOLERANCE_MS) {
                    return ChatSyncDecision(play = false, loading = true)
                }
                seekInFlight = null
            }
            if (abs(error) > CHAT_SYNC_TOLERANCE_MS) {
                anchor = remote
                prepared = false
                seekInFlight = remote
                return ChatSyncDecision(seekToMs = remote, play = false, loading = true)
            }
            val recoveryAnchor = checkNotNull(anchor)
            // Needs a ready player with buffer reaching 60 s past the anchor, or the end; for
            // example, anchor 30_000 needs 90_000 buffered.
            val enoughBuffer = sample.ready &&
                (sample.bufferedPositionMs >=
                    minOf(duration, recoveryAnchor + CHAT_RECOVERY_BUFFER_MS) || nearEnd)
            // Load time is recorded only on the first sample that becomes prepared.
            if (enoughBuffer && !prepared) rememberLoadTime(sample, loadStartedAt)
            prepared = enoughBuffer
            return ChatSyncDecision(play = false, loading = true, preparationReady = prepared)
        }

        if (joining && sample.remotePlaying) {
            if (seekInFlight == null && abs(error) > CHAT_SYNC_TOLERANCE_MS) {
                seekInFlight = remote
                return ChatSyncDecision(seekToMs = remote, play = false, loading = true)
            }
            if (sample.ready) {
                val target = seekInFlight
                val seeking = target != null &&
                    abs(sample.positionMs - target) > CHAT_SYNC_TOLERANCE_MS
                if (!seeking) {
                    if (abs(error) > CHAT_SYNC_TOLERANCE_MS) {
                        seekInFlight = remote
                        return ChatSyncDecision(seekToMs = remote, play = false, loading = true)
                    }
                    joining = false
                    seekInFlight = null
                    recovering = false
                    anchor = null
                    return ChatSyncDecision(play = true)
                }
            }
            return ChatSyncDecision(play = false, loading = true)
        }

        if (wasPreparing) {
            wasPreparing = false
            // Leaving preparation with enough buffer skips recovery, and the command stops
            // counting as newer, so the 10-second jump check below cannot seek again.
            if (prepared) {
                recovering = false
                anchor = null
                loadStartedAt = null
                newer = false
            }
        }

        seekInFlight?.let { target ->
            // A newer command arriving mid-seek is applied once the seek lands.
            if (newer) deferredCommand = true
            if (!sample.ready || abs(sample.positionMs - target) > CHAT_SYNC_TOLERANCE_MS) {
                return ChatSyncDecision(play = false, loading = true, prefetchTargetMs = cachedTarget)
            }
            seekInFlight = null
            if (deferredCommand) {
                deferredCommand = false
                newer = true
            }
        }

        if (!sample.remotePlaying) {
            recovering = true
            anchor = remote
            cachedTarget = null
            // Seeking only when pausedTarget differs stops the same seek from being sent on every
            // sample while paused.
            val seek = if (abs(error) > CHAT_SYNC_TOLERANCE_MS && pausedTarget != remote) remote else null
            pausedTarget = remote
            if (seek != null) seekInFlight = seek
            return ChatSyncDecision(seekToMs = seek, play = false)
        }
        pausedTarget = null

        // A newer command more than 10 s away is a hard jump: seek straight there and recover.
        if (newer && abs(error) > 10_000L) {
            recovering = true
            anchor = remote
            cachedTarget = null
            seekInFlight = remote
            return ChatSyncDecision(seekToMs = remote, play = false, loading = true)
        }
        if (!sample.ready) recovering = true
        if (!recovering && abs(error) <= 10_000L) {
            // Within 10 s, speed corrects the drift: error 5_000 gives 1.04, error -5_000 gives
            // 0.96, and within 3_000 it stays 1.
            val speed = when {
                abs(error) <= CHAT_SYNC_TOLERANCE_MS -> 1f
                error > 0 -> 1.04f
                else -> 0.96f
            }
            return ChatSyncDecision(play = true, speed = speed)
        }

        recovering = true
        // Without an anchor, the buffer requirement is measured from the local position.
        val recoveryAnchor = anchor ?: sample.positionMs
        anchor = recoveryAnchor
        val enoughBuffer = sample.ready &&
            (sample.bufferedPositionMs >=
                minOf(duration, recoveryAnchor + CHAT_RECOVERY_BUFFER_MS) || nearEnd)
        // Resume at remote when it is ahead of local and at least 5 s inside the buffered range,
        // or near the end, so playback has headroom.
        if (enoughBuffer && (nearEnd || remote <= sample.bufferedPositionMs - 5_000L) && remote >= sample.positionMs) {
            return finishSeek(sample, remote)
        }
        // When remote is slightly behind local, resume in place; finishSeek then issues no seek
        // because the gap is within tolerance.
        if (sample.ready && remote < sample.positionMs &&
            sample.positionMs - remote <= CHAT_SYNC_TOLERANCE_MS
        ) {
            val target = checkNotNull(anchor)
            if (sample.ready &&
                (sample.bufferedPositionMs >= minOf(duration, target + CHAT_RECOVERY_BUFFER_MS) || nearEnd)
            ) return finishSeek(sample, sample.positionMs)
        }
        cachedTarget?.let { recoveryTarget ->
            if (sample.cachedRecoveryReady) {
                rememberLoadTime(sample, windowStartedAt)
                windowStartedAt = null
                val windowEnd = recoveryTarget + CHAT_RECOVERY_BUFFER_MS
                // Subtraction binds tighter than the range, so the upper bound is the window end
                // less 5 s; that margin is dropped when the window reaches the duration.
                if (remote in recoveryTarget..minOf(duration, windowEnd) - (if (windowEnd >= duration) 0L else 5_000L)) {
                    return finishSeek(sample, remote)
                }
                // Remote has passed the usable part of the window, so a new target is chosen
                // below.
                if (remote > recoveryTarget + CHAT_RECOVERY_BUFFER_MS - 5_000L) {
                    cachedTarget = null
                }
            }
        }
        // A new target is set only when remote lies beyond the buffer or more than 10 s behind
        // local; for example, remote 100_000 with estimate 25_000 gives 130_000, capped at
        // duration minus 5 s.
        if (cachedTarget == null && (remote > sample.bufferedPositionMs || remote < sample.positionMs - 10_000L)) {
            cachedTarget = minOf((duration - 5_000L).coerceAtLeast(0L), remote + estimatedWindowMs + 5_000L)
            windowStartedAt = sample.elapsedMs
        }
        return ChatSyncDecision(play = false, loading = true, prefetchTargetMs = cachedTarget)
    }

    /**
     * Clears all recovery state and resumes play; seekInFlight is set only when a seek is issued.
     */
    private fun finishSeek(sample: ChatSyncSample, target: Long): ChatSyncDecision {
        recovering = false
        anchor = null
        cachedTarget = null
        windowStartedAt = null
        loadStartedAt = null
        val seek = target.takeIf { abs(it - sample.positionMs) > CHAT_SYNC_TOLERANCE_MS }
        if (seek != null) seekInFlight = seek
        return ChatSyncDecision(seekToMs = seek, play = true)
    }

    /**
     * A null start counts as zero elapsed; times under 500 ms are ignored, and longer ones are
     * capped at 535_000 ms.
     */
    private fun rememberLoadTime(sample: ChatSyncSample, startedAt: Long?) {
        val elapsed = startedAt?.let { (sample.elapsedMs - it).coerceAtLeast(0L) } ?: 0L
        if (elapsed >= 500L) estimatedWindowMs = elapsed.coerceAtMost(535_000L)
    }
}
