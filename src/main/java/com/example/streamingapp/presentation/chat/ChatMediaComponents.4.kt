/*
 * Turns voice-message data into display values: amplitude samples become bar heights, and
 * millisecond durations become clock text.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.presentation.theme.toPersianDigits

// Averages the samples into at most 48 bars and scales them so the loudest bar is 1.
internal fun normalizedVoiceWaveform(samples: List<Int>): List<Float> {
    if (samples.isEmpty()) return emptyList()
    val count = minOf(samples.size, 48)
    val bars = (0 until count).map { index ->
        val start = index.toLong() * samples.size / count
        val end = (index + 1L) * samples.size / count
        samples.subList(start.toInt(), end.toInt()).sumOf { it.coerceAtLeast(0).toDouble() } / (end - start)
    }
    // The 1.0 floor avoids dividing by zero, so bars whose averages are all under 1 stay below 1.
    val maximum = bars.maxOrNull()?.coerceAtLeast(1.0) ?: 1.0
    return bars.map { (it / maximum).toFloat() }
}
/**
 * Converts milliseconds, e.g. 125000 gives 02:05, and negative input gives 00:00.
 */
internal fun formatChatDuration(value: Long): String = String.format("%02d:%02d", (value.coerceAtLeast(0L) / 1000L) / 60L, (value.coerceAtLeast(0L) / 1000L) % 60L).toPersianDigits()

// The player chrome hides itself only while playing and visible; orientation does not matter.
fun shouldAutoHideChatPlayerChrome(isLandscape: Boolean, isPlaying: Boolean, isVisible: Boolean): Boolean =
    isPlaying && isVisible
