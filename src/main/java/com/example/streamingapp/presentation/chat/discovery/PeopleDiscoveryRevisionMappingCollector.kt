/*
 * Passes the revision of each emitted RecommendationRefreshState to a wrapped Long collector, and
 * a value of any other type throws ClassCastException at the cast.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.recommendation.RecommendationRefreshState
import kotlinx.coroutines.flow.FlowCollector

internal class PeopleDiscoveryRevisionMappingCollector<T>(
    private val collector: FlowCollector<Long>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as RecommendationRefreshState).revision)
    }
}
