/*
 * Defines the suspend data-access contract behind the discovery screens: the feed, onboarding,
 * recommendation shelves, trends, mood input, detail visits and interaction updates. Most members
 * have defaults (null, empty list, false or a no-op), so an implementation must supply only the
 * abstract loaders and updateInteraction. The default overloads route through one another rather
 * than doing work themselves.
 */
package com.example.streamingapp.domain.repository

import com.example.streamingapp.domain.discovery.BridgeItem
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.DiscoveryPlaylist
import com.example.streamingapp.domain.discovery.DiscoveryRecommendationCollections
import com.example.streamingapp.domain.discovery.OnboardingBootstrap
import com.example.streamingapp.domain.discovery.TrendItem
import com.example.streamingapp.domain.discovery.TrendScope

interface DiscoveryRepository {
    suspend fun loadDiscoveryFeed(authenticated: Boolean): DiscoveryFeed

    /**
     * This default never invokes onPartial: the caller gets only the final feed from the
     * one-argument overload, so an implementation that streams intermediate feeds must override
     * it.
     */
    suspend fun loadDiscoveryFeed(
        authenticated: Boolean,
        onPartial: suspend (DiscoveryFeed) -> Unit,
    ): DiscoveryFeed {
        return loadDiscoveryFeed(authenticated)
    }

    /**
     * Null by default, so callers must treat null as meaning no onboarding data is available.
     */
    suspend fun loadOnboardingBootstrap(): OnboardingBootstrap? = null

    suspend fun submitOnboarding(
        genreIds: List<String>,
        titleIds: List<String>,
        runtimePreference: String,
        state: String,
        idempotencyKey: String,
    ): OnboardingBootstrap? = null

    /**
     * This default drops `groups` and forwards to submitOnboarding with runtime preference
     * "no_preference" and state "completed"; if neither method is overridden, the result is null.
     */
    suspend fun submitGroupedOnboarding(
        genreIds: List<String>,
        titleIds: List<String>,
        groups: List<String>,
        idempotencyKey: String,
    ): OnboardingBootstrap? = submitOnboarding(
        genreIds = genreIds,
        titleIds = titleIds,
        runtimePreference = "no_preference",
        state = "completed",
        idempotencyKey = idempotencyKey,
    )

    /**
     * Wraps only the recommendations list, so an implementation that fills the other shelves must
     * override this.
     */
    suspend fun loadDiscoveryCollections(): DiscoveryRecommendationCollections {
        val recommendations = loadDiscoveryRecommendations()
        return DiscoveryRecommendationCollections(recommendations)
    }

    suspend fun loadDiscoveryRecommendations(): List<DiscoveryItem>
    suspend fun loadRecentDetails(): List<DiscoveryItem> = emptyList()
    suspend fun loadPersonalTaste(): List<DiscoveryItem>
    suspend fun loadBridgeRecommendations(): List<BridgeItem>
    suspend fun loadSimilarUsersTrend(): List<DiscoveryItem>
    suspend fun loadSimilarTastePlaylists(): List<DiscoveryPlaylist>
    suspend fun loadTrendingPlaylists(): List<DiscoveryPlaylist> = emptyList()
    suspend fun loadDiscoveryMix(): List<DiscoveryItem>
    suspend fun loadTrendScopes(): List<TrendScope>
    suspend fun loadTrendScope(scope: TrendScope, key: String? = null): List<TrendItem>
    /**
     * With the defaults, this reports false and submitMoodDescription does nothing, so callers
     * should check this flag before offering mood input.
     */
    suspend fun moodDescriptionEnabled(): Boolean = false
    suspend fun submitMoodDescription(description: String) = Unit
    suspend fun loadMoodRecommendations(dimensions: Map<String, Double>): List<DiscoveryItem> = emptyList()
    suspend fun recordDetailVisit(contentUid: String, contentType: String) = Unit
    suspend fun updateInteraction(content: ContentReference, state: DiscoveryInteractionState): DiscoveryInteractionState
}
