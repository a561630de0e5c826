/*
 * Emits one lazy-list entry for each home-section recommendation and shows it as a simple movie
 * card with its explanation visible. Keys come from homeSectionItemKey, so list state follows a
 * movie even when the section's order changes. Each card is as wide as the poster width and
 * reports its impression through the shared tracker, labelled with the section's target and the
 * given context.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.presentation.telemetry.RecommendationImpressionTracker
import com.example.streamingapp.presentation.telemetry.trackRecommendationImpression

internal fun LazyListScope.HomeSectionItemContent3(
    section: HomeSection,
    posterWidth: Dp,
    presentationContext: String,
    impressionTracker: RecommendationImpressionTracker,
    onImpression: (RecommendationItem, String, String) -> Unit,
    onMovieClick: (RecommendationItem) -> Unit,
) {
    // Keys repeat if a movie appears twice in one section, and Compose throws on duplicate keys.
    items(
        items = section.items,
        key = { item -> homeSectionItemKey(item) },
    ) { item ->
        val homeTarget = "home.section.${section.id}"
        val movie = item.movie
        val reason = item.reason

        SimpleMovieCard(
            movie = movie,
            modifier = Modifier
                .width(posterWidth)
                .trackRecommendationImpression(
                    presentation = item.presentation(homeTarget, presentationContext),
                    tracker = impressionTracker,
                    onQualified = remember(onImpression, item, homeTarget, presentationContext) {
                        { onImpression(item, homeTarget, presentationContext) }
                    },
                ),
            onClick = remember(onMovieClick, item) { { onMovieClick(item) } },
            subtitle = reason,
        )
    }
}
