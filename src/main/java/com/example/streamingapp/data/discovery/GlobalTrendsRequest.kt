/*
 * Runs the prepared global trends request through progressive, using the same lock, partial feed
 * and callback as the generic request.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.data.recommendation.PreparedRecommendationApi
import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.TrendItem
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

internal suspend fun RemoteDiscoveryRepository.requestGlobalTrends(
    preparedTrendsArrived: Ref.BooleanRef,
    api: PreparedRecommendationApi,
    lock: Mutex,
    partial: Ref.ObjectRef<DiscoveryFeed?>,
    onPartial: (suspend (DiscoveryFeed) -> Unit)?,
    authenticated: Boolean,
): Result<List<TrendItem>> {
    return progressive(
        lock = lock,
        partial = partial,
        onPartial = onPartial,
        authenticated = authenticated,
        label = "global_trends",
        feedWithTrends = { feed, preparedTrends ->
            preparedTrendsArrived.element = true
            feed.copy(trendingNow = preparedTrends)
        },
        fetchTrends = {
            fetchGlobalTrends(api)
        },
    )
}
