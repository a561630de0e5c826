/*
 * Projects a flow of refresh states into revision and reason pairs. Nothing runs until it is
 * collected, and each collect starts its own upstream collection through the mapping collector.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.recommendation.RecommendationRefreshReason
import com.example.streamingapp.recommendation.RecommendationRefreshState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedRefreshFlow(
    private val upstream: Flow<RecommendationRefreshState>,
) : Flow<Pair<Long, RecommendationRefreshReason?>> {
    override suspend fun collect(collector: FlowCollector<Pair<Long, RecommendationRefreshReason?>>) {
        upstream.collect(MappedRefreshCollector(collector))
    }
}
