/*
 * Handles each refresh event for the discovery view model by resetting or pruning its state, then
 * forcing a reload. If the active identity is no longer owned, it increments both revisions and
 * cancels the running jobs so late results are discarded. It then shows an empty signed-out state
 * and skips the reload.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import com.example.streamingapp.recommendation.RecommendationRefreshReason
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RefreshStateCollector(
    private val viewModel: DiscoveryViewModel,
    private val coordinator: RecommendationRefreshCoordinator,
) : FlowCollector<Pair<Long, RecommendationRefreshReason?>> {
    override suspend fun emit(value: Pair<Long, RecommendationRefreshReason?>) {
        val reason = value.second
        if (!viewModel.ownsActiveIdentity()) {
            viewModel.loadRevision += 1
            viewModel.loadJob?.cancel()
            viewModel.trendRevision += 1
            viewModel.trendJob?.cancel()
            viewModel.pendingRemoval = null
            viewModel.qualifiedImpressions.clear()
            viewModel._state.value = DiscoveryUiState(isLoading = false, isAuthenticated = false)
            return
        }
        // An identity switch drops the pending removal, the impressions and the old listings
        // before the reload starts.
        if (reason == RecommendationRefreshReason.IDENTITY_CHANGED) {
            viewModel.pendingRemoval = null
            viewModel.qualifiedImpressions.clear()
            viewModel._state.value = DiscoveryUiState(isAuthenticated = viewModel.isAuthenticated)
        }
        // Seen titles are removed at once, so they disappear before the forced reload finishes.
        val seen = coordinator.state.value.seenTitleUids
        viewModel._state.update { it.excludingSeen(seen) }
        viewModel.load(force = true)
    }
}
