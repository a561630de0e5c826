/*
 * Adapts a collector of revision and reason pairs so it accepts full refresh states, forwarding
 * only those two fields from each state.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.recommendation.RecommendationRefreshReason
import com.example.streamingapp.recommendation.RecommendationRefreshState
import kotlinx.coroutines.flow.FlowCollector

internal class MappedRefreshCollector(
    private val collector: FlowCollector<Pair<Long, RecommendationRefreshReason?>>,
) : FlowCollector<RecommendationRefreshState> {
    override suspend fun emit(value: RecommendationRefreshState) {
        collector.emit(value.revision to value.reason)
    }
}
