/*
 * Pairs a discovery item with familiarity, novelty, relevance and exploration-distance scores,
 * plus dimension lists, an adjacent cluster and reason codes that default to empty or null.
 */
package com.example.streamingapp.domain.discovery

data class BridgeItem(
    val item: DiscoveryItem,
    val familiarityScore: Double,
    val noveltyScore: Double,
    val relevanceScore: Double,
    val explorationDistance: Double,
    val familiarDimensions: List<String> = emptyList(),
    val novelDimensions: List<String> = emptyList(),
    val targetAdjacentCluster: String? = null,
    val reasonCodes: List<String> = emptyList()
)
