/*
 * Wraps the repository's bridge recommendation call as a parameterless suspend function returning
 * the loaded items.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.BridgeItem

internal class BridgeRecommendationsLoader(
    private val repository: RemoteDiscoveryRepository,
) : suspend () -> List<BridgeItem> {
    override suspend fun invoke(): List<BridgeItem> = repository.loadBridgeRecommendations()
}
