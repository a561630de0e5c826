/*
 * Caches one issued value per asset and purpose for the current owner until its expiry second, and
 * calls issue on a miss.
 */
package com.example.streamingapp.data.media

/**
 * Owner-scoped delivery lease cache. Switching to another owner drops every cached lease.
 */
internal class OwnerBoundMediaLeaseCache<T> {
    private data class Key(
        val owner: String,
        val asset: String,
        val purpose: String,
    )

    private var currentOwner: String? = null
    private val entries = mutableMapOf<Key, Pair<T, Long>>()

    @Synchronized
    fun resolve(
        owner: String,
        asset: String,
        purpose: String,
        nowSeconds: Long,
        issue: () -> Pair<T, Long>,
    ): T {
        if (currentOwner != owner) {
            entries.clear()
            currentOwner = owner
        }
        val key = Key(owner, asset, purpose)
        // A lease is reused only while its expiry is later than nowSeconds, so at equality it
        // counts as expired.
        entries[key]?.takeIf { it.second > nowSeconds }?.let { return it.first }
        // Expired entries are pruned only on a miss, just before a new lease is issued.
        entries.entries.removeAll { it.value.second <= nowSeconds }
        return issue().also { entries[key] = it }.first
    }

    @Synchronized
    fun invalidate(owner: String, asset: String, purpose: String) {
        entries.remove(Key(owner, asset, purpose))
    }
}
