/*
 * Links the coordinator's state to view-model refreshes: revisions are extracted and deduplicated,
 * then all but the first are passed to PeopleDiscoveryRevisionRefreshCollector.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

internal class PeopleDiscoveryRevisionWatcher(
    private val coordinator: RecommendationRefreshCoordinator,
    private val viewModel: PeopleDiscoveryViewModel
) {
    /**
     * Deduplication runs before drop, so revisions 5, 5, 6 cause one refresh, for 6.
     */
    suspend fun watch() {
        // Skip the current revision and react only to later ones
        PeopleDiscoveryRevisionFlow(coordinator.state)
            .distinctUntilChanged()
            .drop(1)
            .collect(PeopleDiscoveryRevisionRefreshCollector(viewModel))
    }
}
