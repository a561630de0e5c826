package com.example.streamingapp.presentation.chat

import java.net.URI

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
