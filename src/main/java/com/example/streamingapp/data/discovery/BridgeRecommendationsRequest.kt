/*
 * Loads the bridge recommendations section of the discovery feed by handing progressive the
 * repository, Mutex, mutable feed holder, partial-feed callback and authentication flag under the
 * bridge_recommendations key. BridgeRecommendationsLoader supplies the load, and the Result is
 * whatever progressive returns.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.BridgeItem
import com.example.streamingapp.domain.discovery.DiscoveryFeed

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class BridgeRecommendationsRequest(
    private val repository: RemoteDiscoveryRepository,
    private val lock: Mutex,
    private val partial: Ref.ObjectRef<DiscoveryFeed>,
    private val onPartial: suspend (DiscoveryFeed) -> Unit,
    private val authenticated: Boolean,
) : suspend (CoroutineScope) -> Result<List<BridgeItem>> {
    /**
     * The merge step copies the feed and replaces only bridgeRecommendations, leaving every other
     * field as it was.
     */
    override suspend operator fun invoke(scope: CoroutineScope): Result<List<BridgeItem>> =
        progressive(
            repository,
            lock,
            partial,
            onPartial,
            authenticated,
            "bridge_recommendations",
            { feed: DiscoveryFeed, items: List<BridgeItem> -> feed.copy(bridgeRecommendations = items) },
            BridgeRecommendationsLoader(repository),
        )
}
