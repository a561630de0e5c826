/*
 * Measures what fraction of the element's area is visible inside the root after ancestor clipping,
 * and feeds that fraction to the tracker once per frame. The tracker then calls back once when the
 * impression qualifies. The layout callback writes the shared fraction state and the frame loop
 * reads it, so the loop always sees the latest layout result. When the tracker qualifies the
 * impression, the callback fires once and the loop ends.
 */
package com.example.streamingapp.presentation.telemetry

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

fun Modifier.trackRecommendationImpression(
    presentation: RecommendationPresentation,
    tracker: RecommendationImpressionTracker,
    onQualified: () -> Unit
): Modifier = composed {
    // Keyed on presentation so that a new presentation starts at zero instead of inheriting the
    // previous item's fraction.
    val visibleFraction = remember(presentation) { mutableFloatStateOf(0f) }
    // Lets the loop call the newest callback without restarting the effect.
    val currentOnQualified by rememberUpdatedState(onQualified)

    // Restarts when the presentation or tracker changes, and is cancelled when the element leaves
    // composition.
    LaunchedEffect(presentation, tracker) {
        // Report the visible fraction every frame until the tracker qualifies the impression.
        while (true) {
            // Suspends until the next frame and passes that frame's time as the tracker's clock.
            val qualified = withFrameMillis { frameTimeMs ->
                tracker.observe(presentation, visibleFraction.floatValue, frameTimeMs)
            }
            if (qualified) {
                currentOnQualified()
                break
            }
        }
    }

    onGloballyPositioned { coordinates ->
        val area = coordinates.size.width.toLong() * coordinates.size.height.toLong()
        // Zero area reports zero visibility and avoids dividing by zero.
        visibleFraction.floatValue = if (area <= 0L) {
            0f
        } else {
            // For example, a 200 by 100 node clipped to 200 by 50 gives 10000 / 20000 = 0.5.
            val bounds = coordinates.findRootCoordinates().localBoundingBoxOf(
                coordinates,
                clipBounds = true
            )
            ((bounds.width.coerceAtLeast(0f) * bounds.height.coerceAtLeast(0f)) / area)
                .coerceIn(0f, 1f)
        }
    }
}
