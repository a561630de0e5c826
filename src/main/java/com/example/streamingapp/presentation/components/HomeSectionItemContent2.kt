/*
 * Emits one lazy-list entry for each section recommendation, drawn as an interactive card with
 * play, open, like, reject and more-like-this actions. Each per-item callback is wrapped in
 * remember, so the card gets the same lambda until its keys change. Impressions go to the shared
 * tracker under a section target. Rejecting does not remove anything here: the tapped item is
 * written into the caller-owned rejectingItemId state, and the caller must reset that state to
 * null before another reject is accepted.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.presentation.telemetry.RecommendationImpressionTracker
import com.example.streamingapp.presentation.telemetry.trackRecommendationImpression

internal fun LazyListScope.HomeSectionItemContent2(
    section: HomeSection,
    posterWidth: Dp,
    presentationContext: String,
    impressionTracker: RecommendationImpressionTracker,
    onImpression: (RecommendationItem, String, String) -> Unit,
    onPlay: (RecommendationItem) -> Unit,
    onMovieClick: (RecommendationItem) -> Unit,
    onLike: (RecommendationItem) -> Unit,
    onMoreLikeThis: (RecommendationItem) -> Unit,
    rejectingItemId: MutableState<String?>,
) {
    items(
        items = section.items,
        key = { item -> homeSectionItemKey(item) },
    ) { item ->
        val homeTarget = "home.section.${section.id}"

        RecommendationCard(
            modifier = Modifier
                .width(posterWidth)
                .trackRecommendationImpression(
                    presentation = item.presentation(homeTarget, presentationContext),
                    tracker = impressionTracker,
                    onQualified = remember(onImpression, item, homeTarget, presentationContext) {
                        { onImpression(item, homeTarget, presentationContext) }
                    },
                ),
            item = item,
            onPlay = remember(onPlay, item) { { onPlay(item) } },
            onDetails = remember(onMovieClick, item) { { onMovieClick(item) } },
            onLike = remember(onLike, item) { { onLike(item) } },
            onReject = remember(item, section) {
                {
                    // Only one rejection can be pending at a time.
                    if (rejectingItemId.value == null) {
                        // Stores the section id with the movie id, so section trending and movie
                        // m42 give trending/m42, which tells the same movie apart in two sections.
                        rejectingItemId.value = "${section.id}/${item.movie.id}"
                    }
                }
            },
            onMoreLikeThis = remember(onMoreLikeThis, item) { { onMoreLikeThis(item) } },
        )
    }
}
