/*
 * Attaches recommendation impression tracking to a discovery item. It builds a
 * RecommendationPresentation from the item's attribution and passes it, with a remembered tracker
 * and onQualified, to trackRecommendationImpression.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.presentation.telemetry.RecommendationImpressionTracker
import com.example.streamingapp.presentation.telemetry.RecommendationPresentation
import com.example.streamingapp.presentation.telemetry.trackRecommendationImpression

fun Modifier.trackDiscoveryImpression(
    item: DiscoveryItem,
    onQualified: () -> Unit,
): Modifier = composed {
    // The tracker is created once per modifier call site and kept across recompositions.
    val tracker = remember { RecommendationImpressionTracker() }
    val attribution = item.attribution
    // The presentation is rebuilt only when one of these keys changes, including surface and
    // snapshotVersion.
    val presentation = remember(
        attribution.recommendationId, attribution.requestId, attribution.sectionId,
        attribution.rankPosition, item.content.contentKey,
        attribution.surface, attribution.snapshotVersion,
    ) {
        // A blank recommendation id becomes "discovery:<contentKey>" here and null in the next
        // argument. For example, an empty id with key "abc" gives "discovery:abc" and null.
        RecommendationPresentation(
            attribution.recommendationId.ifBlank { "discovery:${item.content.contentKey}" },
            attribution.recommendationId.takeUnless { it.isBlank() },
            attribution.requestId,
            attribution.surface ?: "discovery",
            // Impression key: surface, request (or snapshot), section, rank and content.
            listOf(
                "discovery",
                attribution.requestId ?: attribution.snapshotVersion,
                attribution.sectionId,
                attribution.rankPosition,
                item.content.contentKey,
            ).joinToString("|"),
        )
    }
    this@trackDiscoveryImpression.trackRecommendationImpression(presentation, tracker, onQualified)
}
