/*
 * Emits one lazy-list entry for each recommendation in a home section and draws it as a plain
 * movie card that always shows its reason. Each card takes the poster width and reports
 * impressions to the shared tracker, tagged with a per-section target and the caller's context
 * string.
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

internal fun LazyListScope.HomeSectionItemContent(
    section: HomeSection,
    posterWidth: Dp,
    presentationContext: String,
    impressionTracker: RecommendationImpressionTracker,
    onImpression: (RecommendationItem, String, String) -> Unit,
    onMovieClick: (RecommendationItem) -> Unit,
) {
    // Keys depend only on the movie id, so the section may list each movie only once: Compose
    // rejects duplicate keys in one lazy list.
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
