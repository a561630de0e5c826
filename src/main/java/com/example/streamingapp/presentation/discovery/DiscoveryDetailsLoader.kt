/*
 * Starts the recent-details and discovery-collections loads in parallel inside the caller's scope
 * and returns both results as one pair.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.DiscoveryRecommendationCollections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Loads supplemental Discovery detail collections concurrently.
internal class DiscoveryDetailsLoader(private val model: DiscoveryViewModel) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ): Pair<List<DiscoveryItem>, DiscoveryRecommendationCollections> {
        // Awaited in pair order: recent details, then discovery collections.
        val recentDeferred = scope.async { model.repository.loadRecentDetails() }
        val dnaDeferred = scope.async { model.repository.loadDiscoveryCollections() }

        // Both loads are already running before either is awaited, so the wait is about the slower
        // load, not the sum; an exception from either async is rethrown by its await.
        return recentDeferred.await() to dnaDeferred.await()
    }
}
