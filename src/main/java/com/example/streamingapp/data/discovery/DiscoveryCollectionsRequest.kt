/*
 * Loads the recommendation collections section of the discovery feed through progressive, passing
 * the repository, Mutex, mutable feed holder, partial-feed callback and authentication flag under
 * the discovery_recommendations key. DiscoveryCollectionsLoader supplies the load, and the merge
 * lambda decides how a loaded result lands in the feed.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryRecommendationCollections

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class DiscoveryCollectionsRequest(
    private val repository: RemoteDiscoveryRepository,
    private val lock: Mutex,
    private val partial: Ref.ObjectRef<DiscoveryFeed>,
    private val onPartial: suspend (DiscoveryFeed) -> Unit,
    private val authenticated: Boolean,
) : suspend (CoroutineScope) -> Result<DiscoveryRecommendationCollections> {
    /**
     * One collections result fills three feed fields at once (mixed, dnaCandidates and
     * selectedRecommendations), while every other field of the copied feed keeps its value.
     */
    override suspend operator fun invoke(scope: CoroutineScope): Result<DiscoveryRecommendationCollections> =
        progressive(
            repository,
            lock,
            partial,
            onPartial,
            authenticated,
            "discovery_recommendations",
            { feed: DiscoveryFeed, collections: DiscoveryRecommendationCollections ->
                feed.copy(
                    mixed = collections.mixed,
                    dnaCandidates = collections.dnaCandidates,
                    selectedRecommendations = collections.selectedRecommendations,
                )
            },
            DiscoveryCollectionsLoader(repository),
        )
}
