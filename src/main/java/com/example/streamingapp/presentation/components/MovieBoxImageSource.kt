/*
 * Decides where a movie or avatar image comes from. resolve takes an optional local key and remote
 * URL, both trimmed, and returns the first match in a fixed order: a bundled preset drawable, an
 * asset or drawable URI, a remote URL accepted by TrustedMediaUrlPolicy, a synthetic mock key, or
 * a Fallback. fallbackColors and showsFallback then pick the gradient and decide when it replaces
 * the image.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.ui.graphics.Color
import com.example.streamingapp.data.connection.ApiConnection
import java.net.URI

sealed interface MovieBoxImageSource {
    data class LocalResource(val uri: String) : MovieBoxImageSource
    data class LocalMock(val key: String) : MovieBoxImageSource
    data class Remote(val url: String) : MovieBoxImageSource
    data class Fallback(val stableKey: String) : MovieBoxImageSource

    companion object {
        fun resolve(
            localKey: String?,
            remoteUrl: String?,
            stableKey: String = localKey.orEmpty().ifBlank { "moviebox" },
        ): MovieBoxImageSource {
            val trimmedLocalKey = localKey?.trim().orEmpty()
            val trimmedRemoteUrl = remoteUrl?.trim().orEmpty()

            trustedPresetResource(trimmedLocalKey, trimmedRemoteUrl)?.let { presetResource ->
                return LocalResource("drawable://$presetResource")
            }

            val mockRemote = trimmedRemoteUrl
                .takeIf { it.startsWith("mock://") }
                ?.removePrefix("mock://")
            val localResourceKey = trimmedLocalKey.ifBlank { mockRemote.orEmpty() }
            if (localResourceKey.startsWith("asset://") || localResourceKey.startsWith("drawable://")) {
                return LocalResource(localResourceKey)
            }

            TrustedMediaUrlPolicy.resolve(
                ApiConnection.destination(trimmedRemoteUrl),
                ApiConnection.apiBaseUrl(),
            )?.let { trustedRemoteUrl ->
                return Remote(trustedRemoteUrl)
            }

            // This runs only after the remote policy returned null, so keys such as "poster-7"
            // become mocks only without a usable remote URL.
            if (syntheticPrefixes.any { localResourceKey.startsWith(it) }) {
                return LocalMock(localResourceKey)
            }

            // An explicitly passed blank stableKey is still replaced by "moviebox".
            return Fallback(stableKey.ifBlank { "moviebox" })
        }

        fun fallbackColors(stableKey: String): List<Color> {
            // Clearing the sign bit keeps negative hash codes in range; for example, -1 becomes
            // 2147483647, and 2147483647 % 5 gives palette 2.
            val index = stableKey.hashCode().and(Int.MAX_VALUE) % fallbackPalettes.size
            return fallbackPalettes[index]
        }

        /**
         * Any non-Remote source always draws the gradient, and a Remote source draws it only after
         * its load has failed.
         */
        fun showsFallback(
            source: MovieBoxImageSource,
            remoteFailed: Boolean,
        ): Boolean = source !is Remote || remoteFailed

        private val syntheticPrefixes = listOf(
            "poster-",
            "backdrop-",
            "avatar-",
            "group-",
            "mock-",
        )

        /**
         * Only preset numbers 01 through 15 match, so 00 and 16 are rejected.
         */
        private val presetKeyPattern = Regex("preset_avatar_(0[1-9]|1[0-5])")
        private val presetPathPattern = Regex("""^/preset-avatars/(preset_avatar_(?:0[1-9]|1[0-5]))\.webp$""")

        // Maps a preset avatar key, or a preset avatar URL from a trusted origin, to its bundled drawable name.
        private fun trustedPresetResource(localKey: String, remoteUrl: String): String? {
            if (presetKeyPattern.matches(localKey)) return localKey
            // A malformed URL makes the URI constructor throw, and getOrNull turns that into no
            // preset.
            return runCatching {
                val uri = URI(remoteUrl)
                // A host-less path is accepted only when it starts at /preset-avatars/.
                val relativeOrigin = uri.host == null && remoteUrl.startsWith("/preset-avatars/")
                val trustedAbsoluteOrigin =
                    uri.userInfo == null &&
                        uri.scheme in setOf("https", "http") &&
                        (
                            ApiConnection.isBackendOrigin(remoteUrl) ||
                                (
                                    uri.host == "admin-video.mediahost.example" &&
                                        uri.port in setOf(-1, 80, 443)
                                )
                        )
                val originAndPathAreSafe =
                    (relativeOrigin || trustedAbsoluteOrigin) &&
                        uri.rawQuery == null &&
                        uri.rawFragment == null
                if (!originAndPathAreSafe) {
                    null
                } else {
                    // Group 1 is the key without ".webp", which matches a bundled drawable name.
                    presetPathPattern.matchEntire(uri.rawPath.orEmpty())?.groupValues?.get(1)
                }
            }.getOrNull()
        }

        /**
         * Each palette holds two colors for the fallback gradient.
         */
        private val fallbackPalettes = listOf(
            listOf(Color(0xFF1C2440), Color(0xFF543889)),
            listOf(Color(0xFF17283B), Color(0xFF4D376D)),
            listOf(Color(0xFF26213B), Color(0xFF6A356A)),
            listOf(Color(0xFF25253B), Color(0xFF624B82)),
            listOf(Color(0xFF1A2A45), Color(0xFF493B9A)),
        )
    }
}
