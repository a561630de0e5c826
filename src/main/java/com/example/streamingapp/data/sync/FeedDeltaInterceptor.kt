/*
 * Wraps OkHttp calls for authenticated GET requests to a fixed set of feed paths, asking the
 * server for a patch against the last revision cached for the same credential and URL. A patch
 * response is rebuilt into the full JSON document by applyFeedDelta, so callers always receive a
 * complete body. Rebuilt documents are kept in an access-ordered map capped by entry count and
 * total size. Any parse, validation or patch failure drops the cached snapshot and repeats the
 * request without delta headers.
 */
package com.example.streamingapp.data.sync

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.IOException
import java.security.MessageDigest
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/** Transparent client-side reconstruction for opted-in synchronized feeds. */
class FeedDeltaInterceptor : Interceptor {
    /**
     * bytes is the UTF-8 length of the re-serialized JSON and counts toward the size budget.
     */
    private data class Snapshot(val revision: String, val json: JsonElement, val bytes: Int)

    /**
     * With access order enabled, reads and writes move an entry to the end, so keys.first() is
     * always the least recently used; every access is inside synchronized(snapshots).
     */
    private val snapshots = LinkedHashMap<String, Snapshot>(16, 0.75f, true)
    private val paths = setOf(
        "editorial/layout", "editorial/social-feed", "editorial/shorts", "home", "home/sections", "home-sections", "home-hero",
        "recommendations/home", "recommendations/operational-home",
        "discovery/feed", "social/activity/discovery", "social/activity/following",
        "chat/discovery/online-watchers", "chat/discovery/people", "chat/discovery/groups", "chat/discovery/live-groups",
        "public-watch-active-chats",
        "social/people/online", "social/people/currently-watching", "social/people/broad", "social/people/similar", "social/people/trending",
        "social/playlists/public", "social/reviews/feed", "social/groups/trending",
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        /**
         * For example, /api/v1/home becomes home and is matched against paths.
         */
        val relativePath = request.url.encodedPath.removePrefix("/api/v1/")
        val eligible = request.method == "GET" && request.header("Authorization")?.isNotBlank() == true &&
            (relativePath in paths || relativePath.matches(Regex("editorial/placements/[A-Za-z0-9_-]{1,128}/items")))
        if (!eligible) return chain.proceed(request)

        /**
         * Hashing Authorization with the full URL, query included, keeps snapshots separate per
         * credential and query as a 64-character hex key.
         */
        val key = MessageDigest.getInstance("SHA-256")
            .digest("${request.header("Authorization")}|${request.url}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        val existing = synchronized(snapshots) { snapshots[key] }
        /**
         * X-Feed-Revision is sent only when a snapshot exists; without it the server has no base
         * revision to patch from.
         */
        val outgoing = request.newBuilder()
            .header("X-Feed-Delta", "1")
            .apply { existing?.let { header("X-Feed-Revision", it.revision) } }
            .build()
        val response = chain.proceed(outgoing)
        /**
         * A failed status discards the snapshot, so the next request starts from a full body.
         */
        if (!response.isSuccessful) {
            synchronized(snapshots) { snapshots.remove(key) }
            return response
        }

        /**
         * Without a revision header the response passes through unchanged and the snapshot is
         * kept.
         */
        val revision = response.header("X-Feed-Revision") ?: return response
        val revisionShapeIsValid = revision.matches(Regex("[a-f0-9]{64}"))
        /**
         * Peeking 524289 bytes, one past the limit, detects bodies over 512 KiB without consuming
         * them; such full bodies are returned as they are, while such deltas are retried in full.
         */
        val withinLimits = revisionShapeIsValid && response.peekBody(524289L).bytes().size <= 524288
        if (!withinLimits && response.header("X-Feed-Delta") != "1") return response
        val contentType = response.body?.contentType()
        return try {
            check(withinLimits)
            val parsed = JsonParser.parseString(response.body!!.string())
            val element = if (response.header("X-Feed-Delta") == "1") {
                // A delta must name the cached revision as its base and the header revision as its
                // result; a failed check falls into the catch below.
                check(existing != null && parsed.asJsonObject["base"].asString == existing.revision)
                check(parsed.asJsonObject["revision"].asString == revision)
                applyFeedDelta(existing.json, parsed.asJsonObject["patch"])
            } else {
                parsed
            }
            // Content-Length is removed because the rebuilt body can differ in length from the
            // patch.
            val canonical = element.toString()
            synchronized(snapshots) {
                snapshots[key] = Snapshot(revision, element, canonical.toByteArray().size)
                // Evict least recently used snapshots until both the count and the size limits hold.
                while (snapshots.size > 32 || snapshots.values.sumOf { it.bytes } > 4194304) {
                    // For example, a 1 MiB entry added to 3.5 MiB already cached evicts old
                    // entries until the total is at most 4 MiB.
                    snapshots.remove(snapshots.keys.first())
                }
            }
            response.newBuilder()
                .removeHeader("Content-Length")
                .body(canonical.toResponseBody(contentType))
                .build()
        } catch (_: Exception) {
            synchronized(snapshots) { snapshots.remove(key) }
            response.close()
            // The retry carries no delta headers; if it still comes back marked as a delta, an
            // IOException is thrown.
            val retry = chain.proceed(request.newBuilder().removeHeader("X-Feed-Delta").removeHeader("X-Feed-Revision").build())
            if (retry.header("X-Feed-Delta") != null) {
                retry.close()
                throw IOException("Invalid feed synchronization response")
            }
            retry
        }
    }
}
