/*
 * Holds every section of a discovery screen as immutable lists with empty defaults, plus
 * per-section error messages keyed by string. Callers derive variants instead of mutating:
 * guestSafe returns a copy stripped of personalized content, and allItems flattens the sections
 * into one list of DiscoveryItem.
 */
package com.example.streamingapp.domain.discovery

data class DiscoveryFeed(
    val recentDetails: List<DiscoveryItem> = emptyList(),
    val personalTaste: List<DiscoveryItem> = emptyList(),
    val bridgeRecommendations: List<BridgeItem> = emptyList(),
    val discoveryRecommendations: List<DiscoveryItem> = emptyList(),
    val discoveryMix: List<DiscoveryItem> = emptyList(),
    val similarUsersTrend: List<DiscoveryItem> = emptyList(),
    val trends: List<TrendItem> = emptyList(),
    val similarTastePlaylists: List<DiscoveryPlaylist> = emptyList(),
    val trendingPlaylists: List<DiscoveryPlaylist> = emptyList(),
    val latestPublicPlaylists: List<DiscoveryPlaylist> = emptyList(),
    val trendOptions: List<TrendFilterOption> = emptyList(),
    val sectionErrors: Map<String, String> = emptyMap(),
    val dnaCandidates: List<DiscoveryItem>? = null,
    val selectedRecommendations: List<DiscoveryItem>? = null
) {
    /**
     * Keeps only trends whose scope is neither SIMILAR_USERS nor TASTE_CLUSTER. trendOptions and
     * sectionErrors pass through unchanged, and the two nullable lists become null rather than
     * empty.
     */
    fun guestSafe(): DiscoveryFeed = copy(
        recentDetails = emptyList(),
        personalTaste = emptyList(),
        bridgeRecommendations = emptyList(),
        discoveryRecommendations = emptyList(),
        discoveryMix = emptyList(),
        similarUsersTrend = emptyList(),
        trends = trends.filter { item -> item.scope != TrendScope.SIMILAR_USERS && item.scope != TrendScope.TASTE_CLUSTER },
        similarTastePlaylists = emptyList(),
        trendingPlaylists = emptyList(),
        latestPublicPlaylists = emptyList(),
        dnaCandidates = null,
        selectedRecommendations = null
    )

    /**
     * Concatenates the sections in a fixed order, unwrapping bridge and trend entries to their
     * items. Duplicates are kept, and null lists add nothing.
     */
    fun allItems(): List<DiscoveryItem> {
        val bridge = bridgeRecommendations.map { it.item }
        val acc = mutableListOf<DiscoveryItem>()
        acc.addAll(recentDetails)
        acc.addAll(personalTaste)
        acc.addAll(bridge)
        acc.addAll(discoveryRecommendations)
        acc.addAll(dnaCandidates.orEmpty())
        acc.addAll(selectedRecommendations.orEmpty())
        acc.addAll(discoveryMix)
        acc.addAll(similarUsersTrend)
        acc.addAll(trends.map { it.item })
        // Each playlist contributes all of its items; latestPublicPlaylists is not included.
        similarTastePlaylists.forEach { acc.addAll(it.items) }
        trendingPlaylists.forEach { acc.addAll(it.items) }
        return acc
    }
}
