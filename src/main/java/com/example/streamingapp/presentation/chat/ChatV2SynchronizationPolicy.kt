/*
 * Keeps one local player in step with a shared remote session clock, one sample at a time. Each
 * evaluate call reads a ChatSyncSample, updates the remembered sequence, pending seek, join flag
 * and fallback targets, and returns a ChatSyncDecision. That decision may carry a seek target, a
 * readiness flag and recovery flags. State carries over between calls, so samples must reach one
 * instance in order. A higher sample sequence resets the per-sequence state, and a lower one is
 * treated as stale.
 */
package com.example.streamingapp.presentation.chat

internal class ChatV2SynchronizationPolicy {
    /**
     * Long.MIN_VALUE means no sequence has been seen yet, so the first sample always counts as new
     * and is the only one that can start a fast join.
     */
    private var sessionSequence = Long.MIN_VALUE
    /**
     * Position of the last seek issued; later samples are checked against it to see whether the
     * player landed, and it stops repeated seeks to the same spot.
     */
    private var seekInFlight: Long? = null
    /**
     * Ahead-of-remote seek positions tried in order while the player lags; emptied on sync, remote
     * pause or sequence change.
     */
    private var targets = emptyList<Long>()
    private var firstPositionTried = false
    private var fallbackIndex = 1
    /**
     * Last sample taken while the remote clock was running and not preparing, used to extrapolate
     * where the remote should be now.
     */
    private var followingClock: ChatSyncSample? = null
    private var joining = false

    /**
     * Compares the local player state with the remote session clock and decides whether to seek,
     * wait for recovery, or report the player as back in sync.
     */
    fun evaluate(
        sample: ChatSyncSample,
        serverTargets: List<Long>,
        cachedTargets: Set<Long>,
        toleranceMs: Long,
        action: String
    ): ChatSyncDecision {
        // Example: 500 becomes 1_000 and 15_000 becomes 10_000.
        val tolerance = toleranceMs.coerceIn(1_000L, 10_000L)
        if (sample.personallyPaused) return ChatSyncDecision(play = false)
        if (!sample.authorityFresh) return ChatSyncDecision(play = false, loading = true)
        if (sample.commandPending) return ChatSyncDecision()
        // A lower sequence is stale, so nothing is reset and the current targets are passed back
        // unchanged.
        if (sample.sequence < sessionSequence) return ChatSyncDecision(play = false, loading = true, prefetchTargetsMs = targets)

        // Read before overwriting, so the jump check below compares against the earlier sample.
        val previousClock = followingClock
        followingClock = sample.takeIf { it.remotePlaying && !it.preparing }
        val sequenceChanged = sample.sequence > sessionSequence
        if (sample.sequence > sessionSequence) {
            if (sessionSequence == Long.MIN_VALUE && sample.fastJoin) joining = true
            sessionSequence = sample.sequence
            targets = emptyList()
            // While joining, a pending seek survives sequence changes.
            if (!joining) seekInFlight = null
            firstPositionTried = false
            fallbackIndex = 1
        }

        // A zero or negative duration means unknown length, so no upper bound applies and the
        // end-of-title checks never fire.
        val maximum = sample.durationMs.takeIf { it > 0L } ?: Long.MAX_VALUE
        val target = sample.remotePositionMs.coerceIn(0L, maximum)
        // Positive delta means the local player is behind the remote clock; negative means ahead.
        val delta = target - sample.positionMs

        if (sample.preparing) {
            val urgentSeekNeeded = kotlin.math.abs(delta) > tolerance
            if (urgentSeekNeeded && seekInFlight != target) {
                seekInFlight = target
                return ChatSyncDecision(seekToMs = target, play = false, loading = true)
            }
            val secondBufferTarget = minOf(maximum, sample.positionMs + 60_000L)
            // Example: position 100_000 and duration 130_000 cap the second target at 130_000,
            // while buffering to 129_750 already counts as complete.
            val complete = maximum != Long.MAX_VALUE && sample.bufferedPositionMs >= maximum - 250L
            val ready = sample.ready && kotlin.math.abs(delta) <= tolerance &&
                (complete || sample.bufferedPositionMs >= secondBufferTarget)
            val decision = ChatSyncDecision(play = false, loading = true, preparationReady = ready)
            if (ready) seekInFlight = null
            return decision
        }

        if (joining && sample.remotePlaying) {
            // With 10 seconds or less left, joining ends without a seek.
            if (maximum != Long.MAX_VALUE && maximum - target <= 10_000L) {
                joining = false
                return ChatSyncDecision(play = false)
            }
            if (seekInFlight == null && kotlin.math.abs(delta) > tolerance) {
                seekInFlight = target
                return ChatSyncDecision(seekToMs = target, play = false, loading = true)
            }
            if (sample.ready && (seekInFlight == null || kotlin.math.abs(sample.positionMs - seekInFlight!!) <= tolerance)) {
                if (kotlin.math.abs(delta) > tolerance) {
                    seekInFlight = target
                    return ChatSyncDecision(seekToMs = target, play = false, loading = true)
                }
                joining = false
                seekInFlight = null
                return ChatSyncDecision(play = true)
            }
            return ChatSyncDecision(play = false, loading = true)
        }

        if (!sample.remotePlaying) {
            targets = emptyList()
            val seek = target.takeIf { kotlin.math.abs(delta) > tolerance && seekInFlight != it }
            // Assigning seek also clears seekInFlight when no seek is needed, and a paused remote
            // is sought to only once per target.
            seekInFlight = seek
            return ChatSyncDecision(seekToMs = seek, play = false)
        }

        // A new sequence whose position doesn't follow from the previous clock means the remote side jumped.
        val clockJumped = previousClock?.let { old ->
            val expected = old.remotePositionMs + (sample.elapsedMs - old.elapsedMs).coerceAtLeast(0L)
            // Example: old remote 50_000 at elapsed 1_000 and new elapsed 6_000 give expected
            // 55_000, so a target of 120_000 with a changed sequence counts as a jump. With no
            // previous clock the check is false.
            sequenceChanged && kotlin.math.abs(delta) > tolerance && kotlin.math.abs(target - expected) > tolerance
        } == true
        if (clockJumped && target < maximum) {
            seekInFlight = target
            return ChatSyncDecision(seekToMs = target, play = false, loading = true)
        }

        seekInFlight?.let { pending ->
            if (!sample.ready || kotlin.math.abs(sample.positionMs - pending) > tolerance) {
                return ChatSyncDecision(play = false, loading = true, prefetchTargetsMs = targets)
            }
            seekInFlight = null
            return ChatSyncDecision(play = true, prefetchTargetsMs = targets)
        }

        if (kotlin.math.abs(delta) <= tolerance && sample.ready) {
            targets = emptyList()
            return ChatSyncDecision(play = true)
        }

        // After the first ahead-seek, being ahead beyond tolerance is waited out rather than
        // corrected by seeking back.
        if (firstPositionTried && delta < -tolerance) {
            return ChatSyncDecision(play = false, loading = true, prefetchTargetsMs = targets)
        }

        if (maximum != Long.MAX_VALUE && maximum - target <= 10_000L) return ChatSyncDecision(play = false)

        if (targets.isEmpty()) {
            // Prefer the server's targets when they line up with the local defaults.
            val defaults = listOf(10_000L, 15_000L, 20_000L).map { target + it }.filter { it < maximum - 1_000L }
            val server = serverTargets.distinct().sorted()
            // Example: target 30_000 gives defaults 40_000, 45_000 and 50_000; server targets
            // 41_000, 45_500 and 49_000 each lie within 1_500 and replace them. If any default was
            // filtered out, the defaults are kept.
            targets = if (defaults.size == 3 && server.size >= 3 && server.take(3).zip(defaults).all { (remote, local) -> kotlin.math.abs(remote - local) <= 1_500L }) {
                server.take(3)
            } else defaults
            firstPositionTried = false
            fallbackIndex = 1
        }

        // Near the end all defaults can be filtered out; with 10_500 ms left, target plus 10_000
        // is not below maximum minus 1_000.
        if (targets.isEmpty()) return ChatSyncDecision(play = false, loading = true)
        if (!firstPositionTried) {
            val cachedTarget = targets.first()
            // Seeks go only to positions present in cachedTargets; otherwise the call waits and
            // hands the targets back.
            if (cachedTarget !in cachedTargets) return ChatSyncDecision(play = false, loading = true, prefetchTargetsMs = targets)
            firstPositionTried = true
            seekInFlight = cachedTarget
            return ChatSyncDecision(seekToMs = cachedTarget, play = false, loading = true, prefetchTargetsMs = targets)
        }

        // Fallbacks continue only while the player lags by more than tolerance but no more than 10
        // seconds.
        if (delta <= tolerance || delta > 10_000L || fallbackIndex >= targets.size) {
            targets = emptyList()
            return ChatSyncDecision(play = false, loading = true)
        }
        val fallback = targets[fallbackIndex]
        if (fallback !in cachedTargets) return ChatSyncDecision(play = false, loading = true, prefetchTargetsMs = targets)
        // The index advances only when a seek is issued, so an uncached fallback is checked again
        // on the next call.
        fallbackIndex++
        seekInFlight = fallback
        return ChatSyncDecision(seekToMs = fallback, play = false, loading = true, prefetchTargetsMs = targets)
    }
}
