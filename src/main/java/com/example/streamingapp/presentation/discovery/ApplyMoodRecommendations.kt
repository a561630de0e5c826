/*
 * Applies mood-based recommendations to the discovery state, but only while the same identity and
 * mood request revision are still current. It loads items for the given dimensions and passes them
 * through the mood filter. It then hides seen titles, records the discovery and notifies the
 * coordinator. A failure sets an error unless it comes from cancellation.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.MoodDiscovery
import com.example.streamingapp.domain.model.CatalogFilter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun DiscoveryViewModel.applyMoodRecommendations(
    actor: String?,
    revision: Long,
    dimensions: Map<String, Double>,
    filter: CatalogFilter,
) {
    // A newer mood request or an identity change makes this call stale, so it returns before
    // loading anything.
    if (
        actor != refreshCoordinator?.state?.value?.identityKey ||
        revision != moodRequestRevision
    ) {
        return
    }
    val result =
        runCatching {
            filterMoodRecommendations(filter, repository.loadMoodRecommendations(dimensions))
        }
    // The same check is repeated, because the identity or the revision may have changed while
    // loading was suspended.
    result.onSuccess { items ->
        if (
            actor != refreshCoordinator?.state?.value?.identityKey ||
            revision != moodRequestRevision
        ) {
            return
        }
        // With no coordinator, the seen set is empty and nothing is excluded.
        val visible =
            items.filter {
                it.content.publicContentUid !in
                    (refreshCoordinator?.state?.value?.seenTitleUids ?: emptySet())
            }
        _state.update { current ->
            val discovery = MoodDiscovery(dimensions, filter, visible)
            current.copy(
                moodResults = visible,
                // Replace any earlier entry for the same mood and filter, keeping the last 8.
                moodDiscoveries =
                    (
                        current.moodDiscoveries.filterNot {
                            it.dimensions == dimensions && it.filter == filter
                        } + discovery
                    ).takeLast(8),
                moodAppliedRevision = current.moodAppliedRevision + 1,
                moodApplying = false,
            )
        }
        // The coordinator is notified only on success, after the new results are stored.
        refreshCoordinator?.onMoodSelectionChanged()
    }
    result.onFailure { error ->
        if (
            actor == refreshCoordinator?.state?.value?.identityKey &&
            revision == moodRequestRevision
        ) {
            _state.update {
                it.copy(
                    moodApplying = false,
                    moodError =
                        if (error is CancellationException) {
                            null
                        } else {
                            "دریافت پیشنهادهای حال‌وهوا ناموفق بود"
                        },
                )
            }
        }
        // The exception is rethrown because runCatching captured it, and cancellation must still
        // reach the coroutine.
        if (error is CancellationException) throw error
    }
}
