/*
 * Converts mood strengths between a fractional scale and a 1–5 level, and narrows discovery
 * results to allowed or unseen content. The excludingSeen extensions walk every list in the feed
 * and UI state. They keep each list's order, drop items whose publicContentUid is in the seen set,
 * and leave null lists null.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryItem
import kotlin.math.roundToInt

/**
 * Clamps before scaling, so 0.5 becomes 2.5 and rounds up to 3, and anything below 0.2 gives 1.
 */
internal fun moodLevel(strength: Double): Int =
    (strength.coerceIn(0.2, 1.0) * 5).roundToInt().coerceIn(1, 5)

/**
 * Inverse of moodLevel: 3 gives 0.6, and out-of-range levels clamp first, so 0 gives 0.2.
 */
internal fun moodStrength(level: Int): Double = level.coerceIn(1, 5) / 5.0

/**
 * Keeps the incoming order; an empty allowed set yields an empty list.
 */
internal fun retainMoodRecommendationOrder(
    items: List<DiscoveryItem>,
    allowedContentIds: Set<String>,
): List<DiscoveryItem> {
    return items.filter { it.content.publicContentUid in allowedContentIds }
}

// Helpers that drop entries whose content uid is already in the seen set
// from the cached feed and mood results.
private fun List<DiscoveryItem>.excludingSeenFresh(seen: Set<String>): List<DiscoveryItem> =
    filter { it.content.publicContentUid !in seen }

internal fun DiscoveryFeed.excludingSeen(seen: Set<String>): DiscoveryFeed = copy(
    recentDetails = recentDetails.excludingSeenFresh(seen),
    personalTaste = personalTaste.excludingSeenFresh(seen),
    bridgeRecommendations = bridgeRecommendations.filter {
        // Bridge entries wrap their item, so the uid is read one level down.
        it.item.content.publicContentUid !in seen
    },
    discoveryRecommendations = discoveryRecommendations.excludingSeenFresh(seen),
    discoveryMix = discoveryMix.excludingSeenFresh(seen),
    similarUsersTrend = similarUsersTrend.excludingSeenFresh(seen),
    similarTastePlaylists = similarTastePlaylists.map { playlist ->
        playlist.copy(items = playlist.items.excludingSeenFresh(seen))
    },
    dnaCandidates = dnaCandidates?.excludingSeenFresh(seen),
    selectedRecommendations = selectedRecommendations?.excludingSeenFresh(seen),
)

/**
 * Mood discoveries, like feed playlists, are kept even when every item is filtered out.
 */
internal fun DiscoveryUiState.excludingSeen(seen: Set<String>): DiscoveryUiState = copy(
    feed = feed.excludingSeen(seen),
    moodResults = moodResults.filter { it.content.publicContentUid !in seen },
    moodDiscoveries = moodDiscoveries.map { discovery ->
        discovery.copy(
            items = discovery.items.filter { it.content.publicContentUid !in seen },
        )
    },
)
