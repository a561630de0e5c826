/*
 * Rewrites a playlist so that URI lines and URI attributes point to local resources.
 */
package com.example.streamingapp.data.media

import java.io.IOException
import java.net.URI

/** Rewrites every playlist reference to its local name and rejects any remaining remote reference. */
@Throws(IOException::class)
internal fun portableDownloadManifest(text: String, base: String, localName: (String) -> String?): String {
    // Text that is not a playlist fails with IllegalArgumentException, not IOException.
    require(text.startsWith("#EXTM3U"))
    // Every reference is resolved against base first, and a missing local name aborts the whole
    // rewrite.
    fun resolve(ref: String): String = localName(URI(base).resolve(ref).toString()) ?: throw IOException("Offline playlist resource is incomplete")
    val out = text.lineSequence().joinToString("\n") { line ->
        when {
            line.isBlank() -> line
            !line.startsWith("#") -> resolve(line.trim())
            else -> Regex("URI=\"([^\"]+)\"").replace(line) { match -> "URI=\"${resolve(match.groupValues[1])}\"" }
        }
    }
    // Any listed scheme left in comments or other attributes still fails the result.
    if (out.contains(Regex("(?:https?|mbx)://", RegexOption.IGNORE_CASE))) throw IOException("Offline playlist contains a remote reference")
    return out
}
