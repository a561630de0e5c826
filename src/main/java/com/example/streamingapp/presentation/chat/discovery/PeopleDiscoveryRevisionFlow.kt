/*
 * Presents a state flow as a flow of its revisions, and each collect call collects upstream anew
 * through PeopleDiscoveryRevisionMappingCollector, which extracts the revision.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.recommendation.RecommendationRefreshState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PeopleDiscoveryRevisionFlow(
    private val upstream: Flow<RecommendationRefreshState>
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(PeopleDiscoveryRevisionMappingCollector(collector))
    }
}
