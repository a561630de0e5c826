/*
 * Keys each recommendation by its movie's id value alone, and describes it for the impression
 * tracker.
 */
package com.example.streamingapp.presentation.components

import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.presentation.telemetry.RecommendationPresentation

internal fun homeSectionItemKey(
    item: RecommendationItem,
): String = item.movie.id

/**
 * Without a non-blank recommendation id, the identity falls back to the surface plus the movie id,
 * as in HomeSectionView's rails.
 */
internal fun RecommendationItem.presentation(surface: String, context: String): RecommendationPresentation =
    RecommendationPresentation(
        identity = attribution?.recommendationId?.takeIf { it.isNotBlank() } ?: "$surface:${movie.id}",
        recommendationId = attribution?.recommendationId?.takeIf { it.isNotBlank() },
        requestId = attribution?.requestId,
        surface = surface,
        presentationContext = context
    )
