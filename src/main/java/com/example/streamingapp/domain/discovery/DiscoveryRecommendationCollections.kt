/*
 * Groups recommendation lists; the nullable ones default to null, distinct from an empty list.
 */
package com.example.streamingapp.domain.discovery

data class DiscoveryRecommendationCollections(
    val mixed: List<DiscoveryItem> = emptyList(),
    val dnaCandidates: List<DiscoveryItem>? = null,
    val selectedRecommendations: List<DiscoveryItem>? = null
)
