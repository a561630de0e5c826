/*
 * Keys each recommendation by its movie's id value alone.
 */
package com.example.streamingapp.presentation.components

import com.example.streamingapp.domain.model.RecommendationItem

internal fun homeSectionItemKey(
    item: RecommendationItem,
): String = item.movie.id
