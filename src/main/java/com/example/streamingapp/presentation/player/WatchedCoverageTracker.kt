/*
 * Measures how much of a media item has been watched continuously, split into equal time buckets,
 * so the result can be saved, restored and checked once for completion. observe compares each tick
 * with the last playing tick; a plausible forward step marks every bucket that lies wholly inside
 * the current continuous range in the shared BitSet. snapshot hex-encodes that BitSet and
 * takeCompletionQualification reads it. A pause, a non-positive duration or a duration change
 * clears the anchor, so the next tick starts a new range.
 */
package com.example.streamingapp.presentation.player

import java.util.BitSet

class WatchedCoverageTracker(
    private val bucketCount: Int = 200,
    initialSnapshot: WatchedCoverageSnapshot? = null,
    completionAlreadyEmitted: Boolean = false
) {
    private val covered = decode(initialSnapshot)
    private var completionTaken = completionAlreadyEmitted

    init {
        // A multiple of eight also lets encode's bucketCount / 4 hex characters cover every bucket
        // exactly.
        require(bucketCount > 0 && bucketCount % Byte.SIZE_BITS == 0) {
            "bucketCount must be a positive multiple of eight"
        }
    }

    private var lastPlayingPositionMs: Long? = null
    private var lastObservationTimeMs: Long? = null
    private var lastDurationMs: Long? = null
    private var continuousRangeStartMs: Long? = null

    fun observe(
        positionMs: Long,
        durationMs: Long,
        isPlaying: Boolean,
        nowMs: Long,
        playbackSpeed: Float = 1f
    ) {
        if (durationMs <= 0L) {
            resetAnchor()
            return
        }
        val clampedPosition = positionMs.coerceIn(0L, durationMs)
        val previousPosition = lastPlayingPositionMs
        val previousTime = lastObservationTimeMs
        val previousDuration = lastDurationMs
        val durationChanged = previousDuration != null && previousDuration != durationMs
        val hasContinuousTick = previousPosition != null &&
            previousTime != null &&
            !durationChanged

        if (hasContinuousTick) {
            val elapsedMs = nowMs - previousTime
            val advancedMs = clampedPosition - previousPosition
            // The allowed advance scales with the clamped speed, e.g. 2000 ms elapsed at 1.5x
            // allows 3000 + 1000 = 4000 ms. A larger jump or any backward move counts as a seek
            // and restarts the range.
            val maxAdvance = maxOf(
                POSITION_JITTER_TOLERANCE_MS,
                (elapsedMs * playbackSpeed.coerceIn(
                    0.25f,
                    4f
                )).toLong() + POSITION_JITTER_TOLERANCE_MS
            )
            if (elapsedMs > 0L && advancedMs > 0L && advancedMs <= maxAdvance) {
                // The range starts at continuousRangeStartMs, so a bucket longer than one tick's
                // step is marked once the range fully spans it.
                markFullyCoveredBuckets(
                    continuousRangeStartMs ?: previousPosition,
                    clampedPosition,
                    durationMs
                )
            } else {
                continuousRangeStartMs = clampedPosition
            }
        } else {
            continuousRangeStartMs = clampedPosition
        }

        // A paused tick still adds coverage before the anchor is dropped.
        if (!isPlaying) {
            resetAnchor()
            return
        }
        lastPlayingPositionMs = clampedPosition
        lastObservationTimeMs = nowMs
        lastDurationMs = durationMs
    }

    fun snapshot(): WatchedCoverageSnapshot = WatchedCoverageSnapshot(
        bucketCount,
        encode(covered),
        covered.cardinality().toDouble() / bucketCount
    )

    fun takeCompletionQualification(): Boolean {
        if (completionTaken) return false
        // Qualifies only above 80%; with 200 buckets, 160 covered fails (800 <= 800) and 161
        // passes.
        if (covered.cardinality() * 5 <= bucketCount * 4) return false
        completionTaken = true
        return true
    }

    private fun markFullyCoveredBuckets(
        startMs: Long,
        endMs: Long,
        durationMs: Long
    ) {
        repeat(bucketCount) { bucket ->
            val bucketStart = bucket * durationMs / bucketCount
            val bucketEnd = (bucket + 1) * durationMs / bucketCount
            if (bucketStart >= startMs && bucketEnd <= endMs) {
                covered.set(bucket)
            }
        }
    }

    private fun resetAnchor() {
        lastPlayingPositionMs = null
        lastObservationTimeMs = null
        lastDurationMs = null
        continuousRangeStartMs = null
    }

    private fun decode(snapshot: WatchedCoverageSnapshot?): BitSet {
        val result = BitSet(bucketCount)
        // A snapshot with a different bucket count is ignored, not rescaled.
        if (snapshot == null || snapshot.bucketCount != bucketCount) return result
        // Each hex character holds four buckets, lowest bit first; non-hex characters are skipped.
        snapshot.coveredBucketsHex.forEachIndexed { nibbleIndex, character ->
            val value = character.digitToIntOrNull(16) ?: return@forEachIndexed
            repeat(4) { offset ->
                val bucket = nibbleIndex * 4 + offset
                if (bucket < bucketCount && value and (1 shl offset) != 0) {
                    result.set(bucket)
                }
            }
        }
        return result
    }

    private fun encode(bits: BitSet): String = buildString(bucketCount / 4) {
        repeat(bucketCount / 4) { nibbleIndex ->
            var value = 0
            repeat(4) { offset ->
                if (bits[nibbleIndex * 4 + offset]) {
                    value = value or (1 shl offset)
                }
            }
            // Buckets 0 and 2 set give value 5, written as "5".
            append(value.toString(16))
        }
    }

    private companion object {
        const val POSITION_JITTER_TOLERANCE_MS = 1_000L
    }
}
