package com.example.streamingapp.presentation.chat

import java.net.URI
import com.example.streamingapp.presentation.theme.toPersianDigits

// This file holds part of the chat media helpers: checking whether a URL points to a directly
// playable media file, and resolving a remote voice attachment reference into a playback source.

fun isSupportedDirectMediaUrl(value: String): Boolean = runCatching {
    // A URI that fails to parse makes the whole check return false through getOrDefault.
    val uri = URI(value)
    // A null path becomes empty, so only the mbx host test can still pass, and lowercasing lets
    // ".MP4" match the suffix list.
    val path = uri.path.orEmpty().lowercase()
    (uri.scheme == "mbx" && uri.host in setOf("play", "download", "media")) ||
        (uri.scheme == "https" && !uri.host.isNullOrBlank() && listOf(
            ".mp4",
            ".m3u8",
            ".webm",
            ".m4v"
        ).any(path::endsWith))
}.getOrDefault(false)

/**
 * Returns null unless the reference is an absolute http or https URI with no user info, on the
 * same origin as apiBaseUrl, whose path starts with the chat-attachments prefix.
 */
fun resolveRemoteVoicePlaybackSource(
    reference: String,
    apiBaseUrl: String
): VoicePlaybackSource? = runCatching {
    val uri = URI(reference.trim())
    val apiUri = URI(apiBaseUrl.trim())
    val sameOrigin =
        uri.scheme.equals(apiUri.scheme, ignoreCase = true) &&
            uri.host.equals(apiUri.host, ignoreCase = true) &&
            uri.effectivePort() == apiUri.effectivePort()
    val allowedUri = uri
        .takeIf {
            it.isAbsolute &&
                it.userInfo == null &&
                sameOrigin &&
                (it.scheme.equals("http", ignoreCase = true) || it.scheme.equals("https", true))
        }
        ?.takeIf { it.path.orEmpty().startsWith("/api/v1/chat-attachments/") }
        ?: return@runCatching null
    // Every accepted source is marked as needing authorization.
    VoicePlaybackSource(
        uri = allowedUri.toASCIIString(),
        requiresAuthorization = true
    )
}.getOrNull()

/**
 * A port of -1 means none was given, and any scheme other than https, including null, falls back
 * to 80.
 */
private fun URI.effectivePort(): Int =
    if (port >= 0) port else if (scheme.equals("https", ignoreCase = true)) 443 else 80

/*
 * Turns voice-message data into display values: amplitude samples become bar heights, and
 * millisecond durations become clock text.
 */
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
