/*
 * Draws one trend card per index, looking the item up in the captured list and wrapping
 * onMovieClick in a lambda so the card's click reports that item.
 */
package com.example.streamingapp.presentation.trend

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.trend.TrendInsightItem

class TrendInsightItemContent(
    private val items: List<TrendInsightItem>,
    private val onMovieClick: (TrendInsightItem) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        TrendInsightCard(item, { onMovieClick(item) })
    }
}
