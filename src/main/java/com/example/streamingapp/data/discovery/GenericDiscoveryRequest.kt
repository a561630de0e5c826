/*
 * Runs the generic trends request through progressive, sharing the lock, partial feed and callback
 * with the other requests that build the same discovery feed. The shared preparedTrendsArrived
 * flag, which the global trends request sets, decides whether generic trends may still fill
 * trendingNow.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.TrendItem
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

internal suspend fun RemoteDiscoveryRepository.requestGenericDiscovery(
    preparedTrendsArrived: Ref.BooleanRef,
    lock: Mutex,
    partial: Ref.ObjectRef<DiscoveryFeed?>,
    onPartial: (suspend (DiscoveryFeed) -> Unit)?,
    authenticated: Boolean,
): Result<List<TrendItem>> {
    // The Result from progressive goes straight back to the caller.
    return progressive(
        lock = lock,
        partial = partial,
        onPartial = onPartial,
        authenticated = authenticated,
        label = "generic",
        feedWithTrends = { feed, trends ->
            // Prepared global trends, once arrived, take precedence over the generic ones.
            if (preparedTrendsArrived.element) feed else feed.copy(trendingNow = trends)
        },
        fetchTrends = {
            fetchGenericTrends()
        },
    )
}
