/*
 * Turns a media URL or root-relative path into an absolute string the app may load, or null. The
 * configured API base is parsed first, and root-relative values must pass ownedBackendImagePath
 * before taking the API's scheme and authority. A candidate on a backend origin whose path passes
 * that check is rebuilt on the API origin. Otherwise only https, or http on exactly the API's
 * origin, is returned.
 */
package com.example.streamingapp.presentation.components

import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.domain.media.ownedBackendImagePath
import java.net.URI
import java.util.Locale

object TrustedMediaUrlPolicy {
    private const val DEFAULT_API_BASE_URL = "https://media.backend.example/api/"

    fun resolve(
        value: String?,
        apiBaseUrl: String = DEFAULT_API_BASE_URL,
    ): String? {
        val raw = value?.trim()?.takeIf(String::isNotEmpty) ?: return null
        val api = parseAbsolute(apiBaseUrl) ?: return null
        val candidate = when {
            raw.startsWith('/') -> {
                // Only the path is checked, yet the full raw value, query included, is appended
                // below.
                val path = raw.substringBefore('#').substringBefore('?')
                if (!ownedBackendImagePath(path)) return null
                parseAbsolute("${api.scheme}://${api.authority}$raw")
            }
            else -> parseAbsolute(raw)
        } ?: return null
        if (candidate.userInfo != null || candidate.host.isNullOrBlank()) return null
        // Rebuilding needs the API base itself to be https on a recognised backend origin.
        val trustedBackend = api.scheme == "https" &&
            (ApiConnection.isBackendOrigin(api.toString()) || api.isDefaultHost())
        val candidateBackend = ApiConnection.isBackendOrigin(candidate.toString()) || candidate.isDefaultHost()
        // Owned backend image paths are rebuilt on the configured API origin.
        if (trustedBackend && candidateBackend && ownedBackendImagePath(candidate.rawPath.orEmpty())) {
            // The candidate's scheme, port and fragment are dropped, so a backend http link with
            // query q=1 comes back as https on the API authority, with the same path and query.
            return buildString {
                append(api.scheme)
                append("://")
                append(api.rawAuthority)
                append(candidate.rawPath)
                candidate.rawQuery?.let { append('?').append(it) }
            }
        }
        return when (candidate.scheme.lowercase(Locale.ROOT)) {
            "https" -> candidate.toASCIIString()
            "http" -> if (candidate.sameOrigin(api)) candidate.toASCIIString() else null
            else -> null
        }
    }

    private fun URI.isDefaultHost(): Boolean =
        host == "media.backend.example" &&
            ((scheme == "https" && effectivePort() == 443) ||
                (scheme == "http" && effectivePort() == 80))

    /**
     * Malformed, relative or authority-less URIs give null instead of throwing.
     */
    private fun parseAbsolute(value: String): URI? =
        runCatching { URI(value) }.getOrNull()
            ?.takeIf { it.isAbsolute && it.rawAuthority != null }

    private fun URI.sameOrigin(other: URI): Boolean =
        scheme.equals(other.scheme, ignoreCase = true) &&
            host.equals(other.host, ignoreCase = true) &&
            effectivePort() == other.effectivePort()

    private fun URI.effectivePort(): Int =
        if (port >= 0) port else if (scheme.equals("https", true)) 443 else 80
}
