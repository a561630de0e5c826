package com.example.streamingapp.presentation.player

/**
 * Snapshot of which playback buckets were watched and the covered fraction.
 */
data class WatchedCoverageSnapshot(
    val bucketCount: Int,
    val coveredBucketsHex: String,
    val coveredFraction: Double
)
