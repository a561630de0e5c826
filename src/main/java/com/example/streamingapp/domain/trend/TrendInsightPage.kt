/*
 * Wraps one page of insight items with a flag saying whether more pages remain.
 */
package com.example.streamingapp.domain.trend

data class TrendInsightPage(
    val items: List<TrendInsightItem>,
    val hasMore: Boolean
)
