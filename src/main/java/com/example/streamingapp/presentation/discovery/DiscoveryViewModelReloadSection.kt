/*
 * Reloads one discovery section: the section key picks a repository call, and the result becomes a
 * lambda that patches the feed. The patch is applied to the view model's state only while the
 * identity is still owned and the load revision is unchanged. Applying it clears the section's
 * errors, drops already-seen titles and merges interactions. Whatever the outcome, the section
 * then leaves the reloading set.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

/**
 * Fetches one discovery section against the refresh snapshot captured when it was enqueued. A
 * stale or foreign result may clear only its own reload marker and must never overwrite current
 * feed or section-error state.
 */
internal suspend fun DiscoveryViewModel.reloadSectionData(section: String, revision: Long) {
    // Each branch assigns this exactly once, and the else branch returns, so it is always set
    // before use below.
    val updateFeed: (DiscoveryFeed) -> DiscoveryFeed
    try {
        when (section) {
            "recent_details" -> {
                val value = repository.loadRecentDetails()
                updateFeed = { feed -> feed.copy(recentDetails = value) }
            }
            "personal_taste" -> {
                val value = repository.loadPersonalTaste()
                updateFeed = { feed -> feed.copy(personalTaste = value) }
            }
            "discovery_recommendations" -> {
                val value = repository.loadDiscoveryCollections()
                updateFeed = { feed ->
                    feed.copy(
                        discoveryRecommendations = value.mixed,
                        dnaCandidates = value.dnaCandidates,
                        selectedRecommendations = value.selectedRecommendations
                    )
                }
            }
            "bridge_recommendations" -> {
                val value = repository.loadBridgeRecommendations()
                updateFeed = { feed -> feed.copy(bridgeRecommendations = value) }
            }
            "discovery_mix" -> {
                val value = repository.loadDiscoveryMix()
                updateFeed = { feed -> feed.copy(discoveryMix = value) }
            }
            "similar_users_trend" -> {
                val value = repository.loadSimilarUsersTrend()
                updateFeed = { feed -> feed.copy(similarUsersTrend = value) }
            }
            "similar_taste_playlists" -> {
                val value = repository.loadSimilarTastePlaylists()
                updateFeed = { feed -> feed.copy(similarTastePlaylists = value) }
            }
            else -> return
        }
        // A refresh started after this reload was enqueued changes loadRevision, so this result is
        // discarded.
        if (ownsActiveIdentity() && revision == loadRevision) {
            _state.update { current ->
                val feed = updateFeed(current.feed)
                    .copy(sectionErrors = current.feed.sectionErrors - section)
                    .excludingSeen(refreshCoordinator?.state?.value?.seenTitleUids.orEmpty())
                // Both the feed's own error map and the screen-level error map drop this section.
                val cleared = current.sectionErrors - section
                current.copy(
                    feed = feed,
                    interactions = feed.allItems()
                        .associate { it.content.analysisTitleUid to it.interaction } + current.interactions,
                    sectionErrors = cleared
                )
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so cancellation propagates instead of being swallowed by the generic catch
        // below.
        throw e
    } catch (e: Exception) {
        // A failed reload is dropped; the current feed stays as it was.
    } finally {
        // This runs after success, failure, cancellation and the unknown-key return alike, so the
        // reload marker never lingers.
        _state.update { current ->
            current.copy(reloadingSections = current.reloadingSections - section)
        }
    }
}
