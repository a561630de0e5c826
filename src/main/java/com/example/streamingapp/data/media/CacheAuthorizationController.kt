/*
 * Decides whether the current owner may use a protected asset for playback or download, returning
 * when allowed and throwing otherwise. For each owner, asset and purpose it keeps the last proof,
 * loaded from storage on first use, and when that proof was last confirmed. A confirmed proof
 * younger than 60 seconds is reused; otherwise fetch() is asked again and its answer is saved, or
 * the stored proof is cleared.
 */
package com.example.streamingapp.data.media

import java.io.IOException

/** Rate-limits and serializes protected-cache refreshes; storage calls are injected. */
internal class CacheAuthorizationController(
    private val currentOwner: () -> String,
    private val currentInstall: () -> String,
    private val elapsedMs: () -> Long,
    private val bootCount: () -> Int,
    private val load: (String, String, String) -> MediaCacheAuthorization?,
    private val save: (String, String, String, MediaCacheAuthorization?) -> Unit,
    private val fetch: (owner: String, installId: String, asset: String, purpose: String, nowMs: Long, bootCount: Int) -> MediaCacheAuthorization,
) {
    private data class Entry(var proof: MediaCacheAuthorization?, var checkedAt: Long? = null)
    private val entries = mutableMapOf<String, Entry>()

    @Synchronized
    @Throws(MediaAuthorizationException::class)
    fun authorize(asset: String, purpose: String) {
        if (!asset.matches(Regex("[A-Za-z0-9_-]{1,191}")) || purpose !in setOf("playback", "download")) {
            throw IOException("Invalid protected media identity")
        }
        val owner = currentOwner()
        val installId = currentInstall()
        val now = elapsedMs()
        val boot = bootCount()
        val key = "$owner/$asset/$purpose"
        val state = entries.getOrPut(key) { Entry(load(owner, asset, purpose)) }
        /**
         * Reads the clock and boot count again, so a proof is judged at check time rather than at
         * call start.
         */
        fun valid(proof: MediaCacheAuthorization?) =
            proof?.allows(owner, installId, asset, purpose, elapsedMs(), bootCount()) == true
        /**
         * A clock that moved backwards (now below checkedAt) forces a refetch.
         */
        if (valid(state.proof) && state.checkedAt?.let { now >= it && now - it < 60_000L } == true) return
        val proof = try {
            fetch(owner, installId, asset, purpose, now, boot)
        } catch (cause: IOException) {
            // Client errors other than 408 and 429 revoke the proof both in memory and in storage.
            if (cause is MediaAuthorizationException && cause.statusCode in 400..499 && cause.statusCode !in setOf(408, 429)) {
                state.proof = null
                state.checkedAt = null
                save(owner, asset, purpose, null)
                throw cause
            }
            // For other failures a still-valid old proof stays usable and counts as freshly
            // checked, unless the owner or install changed during the fetch.
            if (currentOwner() != owner || currentInstall() != installId) throw MediaAuthorizationException(403)
            if (!valid(state.proof)) throw MediaCacheRefreshRequiredException(cause)
            state.checkedAt = now
            return
        }
        if (currentOwner() != owner || currentInstall() != installId || !valid(proof)) {
            state.proof = null
            state.checkedAt = null
            save(owner, asset, purpose, null)
            throw IOException("Invalid or changed protected cache authority")
        }
        save(owner, asset, purpose, proof)
        state.proof = proof
        state.checkedAt = now
    }
}
