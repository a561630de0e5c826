/*
 * Takes a revision snapshot from when a feed load began, and applyFeed publishes that result to
 * the view model's state in one update, after choosing which detail collections to keep and hiding
 * seen titles.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import kotlinx.coroutines.flow.update

// Projects a loaded feed into UI state only when its load revision and
// active identity are both still current.
internal class DiscoveryFeedApplier(
    private val revision: Long,
    private val model: DiscoveryViewModel,
    private val detailRevisionAtStart: Long,
) {
    fun applyFeed(feed: DiscoveryFeed) {
        // A stale or foreign result returns without touching state, so isLoading stays as it was.
        if (revision != model.loadRevision || !model.ownsActiveIdentity()) return
        val currentDetails = model._state.value.feed
        // Fetched details are used when no detail revision happened during this load or the latest
        // one is not yet applied; e.g. start 3, recent 4, applied 4 means state already holds
        // newer details, so those are kept.
        val details =
            if (
                detailRevisionAtStart == model.recentRevision ||
                    model.recentAppliedRevision != model.recentRevision
            ) {
                feed
            } else {
                feed.copy(
                    recentDetails = currentDetails.recentDetails,
                    discoveryRecommendations = currentDetails.discoveryRecommendations,
                    dnaCandidates = currentDetails.dnaCandidates,
                    selectedRecommendations = currentDetails.selectedRecommendations,
                )
            }
        // A missing coordinator or state gives an empty set, so nothing is hidden.
        val visibleFeed = details.excludingSeen(model.refreshCoordinator?.state?.value?.seenTitleUids.orEmpty())
        // associate keeps the last interaction when two items share an analysisTitleUid.
        model._state.update { state ->
            state.copy(
                isLoading = false,
                feed = visibleFeed,
                interactions = visibleFeed.allItems().associate { it.content.analysisTitleUid to it.interaction },
                selectedTrendItems = with(model) { state.resolveFeedTrends(visibleFeed) },
                sectionErrors = visibleFeed.sectionErrors,
            )
        }
    }
}
