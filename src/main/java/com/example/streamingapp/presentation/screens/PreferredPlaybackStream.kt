/*
 * Picks a playback URL from the quality entries. It prefers 720, then 480, then the first usable
 * stream, and finally the HLS fallback.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.MovieQuality

fun preferredPlaybackStream(
    qualities: List<MovieQuality>,
    hlsFallback: String,
): String {
    // Blank URLs are dropped first, so a blank "720p" entry gives way to a filled "480p" one.
    val usableQualities = qualities.filter { it.streamUrl.isNotBlank() }
    usableQualities.firstOrNull { it.quality.contains("720", ignoreCase = true) }
        ?.streamUrl
        ?.let { return it }
    return usableQualities.firstOrNull { it.quality.contains("480", ignoreCase = true) }
        ?.streamUrl
        ?: usableQualities.firstOrNull()?.streamUrl
        ?: hlsFallback
}
