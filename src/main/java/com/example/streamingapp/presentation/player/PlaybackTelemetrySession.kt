/*
 * Turns player callbacks into one-shot playback milestones: a single PLAY on the first switch to
 * playing, and each progress threshold once it is reached. Recorded state is kept per instance and
 * is never reset.
 */
package com.example.streamingapp.presentation.player

internal class PlaybackTelemetrySession(
    private val progressThresholds: Set<Int> = setOf(25, 75),
) {
    private var playRecorded = false
    private val progressRecorded = mutableSetOf<Int>()

    fun onIsPlayingChanged(isPlaying: Boolean): List<PlaybackMilestone> {
        if (!isPlaying || playRecorded) return emptyList()
        playRecorded = true
        return listOf(PlaybackMilestone.PLAY)
    }

    fun observeProgress(positionMs: Long, durationMs: Long): List<PlaybackMilestone> {
        if (durationMs <= 0L) return emptyList()
        // The percent is an integer, so 30000 of 120000 ms gives 25. add runs only after the
        // percent check, which means a threshold is marked only once it has been reached.
        val percent = ((positionMs.coerceAtLeast(0L) * 100L) / durationMs).coerceIn(0L, 100L).toInt()
        return progressThresholds
            .sorted()
            .filter { percent >= it && progressRecorded.add(it) }
            .map {
                when (it) {
                    25 -> PlaybackMilestone.PROGRESS_25
                    else -> PlaybackMilestone.PROGRESS_75
                }
            }
    }
}
