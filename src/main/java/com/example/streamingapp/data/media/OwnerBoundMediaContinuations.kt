/*
 * Keeps a bounded, persisted list of recovery pointers keyed by session and searched per owner.
 * Invalid stored records are dropped on load, and lookups return the newest live match. remember()
 * rebuilds and saves the whole list, pruning expired entries. All public methods synchronize on
 * the instance.
 */
package com.example.streamingapp.data.media

/**
 * Owner-partitioned index of media session continuations. It stores only validated pointers.
 */
internal class OwnerBoundMediaContinuations(
    load: () -> List<MediaSessionContinuation>,
    private val save: (List<MediaSessionContinuation>) -> Unit,
    private val maximumRecords: Int = 128,
) {
    /**
     * A failing load leaves the list empty, an entry whose check throws is skipped, and only the
     * last maximumRecords entries survive.
     */
    private val entries = runCatching(load).getOrDefault(emptyList())
        .filter { runCatching { it.valid() }.getOrDefault(false) }
        .takeLast(maximumRecords)
        .toMutableList()

    @Synchronized
    fun find(owner: String, session: String, now: Long): MediaSessionContinuation? =
        entries.findLast {
            it.ownerScope == owner && it.sessionUid == session && it.recoverUntil > now
        }

    @Synchronized
    fun findForAsset(owner: String, asset: String, purpose: String, now: Long): MediaSessionContinuation? =
        entries.findLast {
            it.ownerScope == owner && it.assetUid == asset && it.purpose == purpose && it.recoverUntil > now
        }

    @Synchronized
    fun remember(pointer: MediaSessionContinuation, now: Long): Boolean {
        // Accept at most seven days (604800 seconds) of remaining recovery time.
        if (!pointer.valid() || pointer.recoverUntil <= now ||
            pointer.recoverUntil - now > 604800L
        ) return false
        // A session id already bound to a different owner, asset, purpose or root is refused, so a
        // pointer can never move between owners.
        val existing = entries.find { it.sessionUid == pointer.sessionUid }
        if (existing != null &&
            (existing.ownerScope != pointer.ownerScope || existing.assetUid != pointer.assetUid ||
                existing.purpose != pointer.purpose || existing.rootResourceUid != pointer.rootResourceUid)
        ) return false
        // Expiry can only shrink: an existing 1000 and a new 1500 store 1000. The replaced record
        // moves to the end, where findLast prefers it.
        val updated = (entries.filter { it.recoverUntil > now && it.sessionUid != pointer.sessionUid } +
            pointer.copy(recoverUntil = existing?.recoverUntil?.coerceAtMost(pointer.recoverUntil) ?: pointer.recoverUntil))
            .takeLast(maximumRecords)
        // Saving first leaves memory unchanged if save throws.
        save(updated)
        entries.clear()
        entries += updated
        return true
    }

    private fun MediaSessionContinuation.valid(): Boolean {
        if (purpose !in setOf("playback", "download")) return false
        return listOf(ownerScope, assetUid, sessionUid, rootResourceUid).all {
            it.isNotBlank() && it.length <= 191 && it.none(Char::isISOControl)
        }
    }
}
