/*
 * Fills the trend options of the discovery feed through progressive under the trend_options key.
 * The data comes from the API via TrendFacetsLoader, while the repository, Mutex, mutable feed
 * holder, callback and authentication flag are passed to progressive unchanged.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.data.recommendation.PreparedRecommendationApi
import com.example.streamingapp.data.recommendation.TrendFacetsResponse
import com.example.streamingapp.domain.discovery.DiscoveryFeed

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class TrendFacetsRequest(
    private val api: PreparedRecommendationApi,
    private val repository: RemoteDiscoveryRepository,
    private val lock: Mutex,
    private val partial: Ref.ObjectRef<DiscoveryFeed>,
    private val onPartial: suspend (DiscoveryFeed) -> Unit,
    private val authenticated: Boolean,
) : suspend (CoroutineScope) -> Result<TrendFacetsResponse> {
    /**
     * The raw response is not put into the feed; the merge converts it with toOptions and replaces
     * only the trendOptions field of the copied feed.
     */
    override suspend operator fun invoke(scope: CoroutineScope): Result<TrendFacetsResponse> =
        progressive(
            repository,
            lock,
            partial,
            onPartial,
            authenticated,
            "trend_options",
            { feed: DiscoveryFeed, response: TrendFacetsResponse -> feed.copy(trendOptions = response.toOptions()) },
            TrendFacetsLoader(api),
        )
}
