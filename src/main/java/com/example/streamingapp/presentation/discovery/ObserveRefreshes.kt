/*
 * Routes refresh changes from the coordinator into the discovery view model's refresh handling.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

internal suspend fun DiscoveryViewModel.observeRefreshes(
    coordinator: RecommendationRefreshCoordinator,
) {
    // Only distinct pairs after the first collected one are handled, so the starting value never
    // triggers a reload.
    MappedRefreshFlow(coordinator.state)
        .distinctUntilChanged()
        .drop(1)
        .collect(RefreshStateCollector(this, coordinator))
}
