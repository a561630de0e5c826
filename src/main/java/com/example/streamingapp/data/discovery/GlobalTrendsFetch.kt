/*
 * Fetches prepared global trends and maps each one to a trend item with GLOBAL scope.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.data.recommendation.PreparedRecommendationApi
import com.example.streamingapp.data.recommendation.toDiscoveryItems
import com.example.streamingapp.domain.discovery.TrendItem
import com.example.streamingapp.domain.discovery.TrendScope

internal suspend fun fetchGlobalTrends(
    api: PreparedRecommendationApi,
): List<TrendItem> {
    // Both sectionKey and scopeType are "global", and at most 20 items are asked for.
    val response = api.trends(
        scopeKey = "global",
        scopeType = "global",
        limit = 20,
    )
    // Items are tagged with section global_trending before they become trends labelled global.
    return response.toDiscoveryItems(sectionId = "global_trending")
        .map { trend ->
            trend.toTrend(
                scope = TrendScope.GLOBAL,
                key = "global",
            )
        }
}
