/*
 * Builds coverage-snapshot metadata for one playback attempt, tagged with a validated attempt ID.
 * onPlaybackStarted must run before metadata returns anything. Once metadata is called with
 * attemptEnded true, the attempt is closed and both methods stop having any effect.
 */
package com.example.streamingapp.presentation.player

import java.util.UUID

internal class PlaybackAttemptTelemetry(
    val attemptId: String = "pat_${UUID.randomUUID()}",
) {
    private var started = false
    private var ended = false

    init {
        // IDs must be 1 to 191 letters, digits, underscores or hyphens, and the default "pat_"
        // plus a UUID fits.
        require(attemptId.matches(Regex("[A-Za-z0-9_-]{1,191}"))) { "Invalid playback attempt ID" }
    }

    fun onPlaybackStarted() {
        if (!ended) {
            started = true
        }
    }

    fun metadata(
        snapshot: WatchedCoverageSnapshot,
        durationMs: Long,
        attemptEnded: Boolean,
    ): Map<String, String>? {
        if (!started || ended || durationMs <= 0L) return null
        // A mid-attempt snapshot with no coverage yields null, but an ending call still reports.
        if (!attemptEnded && snapshot.coveredFraction <= 0.0) return null
        if (attemptEnded) ended = true
        return buildMap {
            put("durationMs", durationMs.toString())
            put("coverageBucketCount", snapshot.bucketCount.toString())
            put("coverageBucketsHex", snapshot.coveredBucketsHex)
            put("coverageRatio", snapshot.coveredFraction.toString())
            put("milestone", "watched_coverage_snapshot")
            put("playbackAttemptId", attemptId)
            put("rewatchSemanticsVersion", REWATCH_SEMANTICS_VERSION.toString())
            if (attemptEnded) put("attemptEnded", "true")
        }
    }

    companion object {
        const val REWATCH_SEMANTICS_VERSION = 2
    }
}
