/*
 * Exposes the repository's discovery collections load as a parameterless suspend function, which
 * DiscoveryCollectionsRequest passes to progressive.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryRecommendationCollections

internal class DiscoveryCollectionsLoader(
    private val repository: RemoteDiscoveryRepository,
) : suspend () -> DiscoveryRecommendationCollections {
    override suspend fun invoke(): DiscoveryRecommendationCollections = repository.loadDiscoveryCollections()
}
