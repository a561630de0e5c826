/*
 * Holds the immutable UI state for the trend explorer. The defaults describe the first load:
 * loading, with no items, no further pages, no errors and the filter panel hidden.
 */
package com.example.streamingapp.presentation.trend

import com.example.streamingapp.domain.trend.TrendFacets
import com.example.streamingapp.domain.trend.TrendFilters
import com.example.streamingapp.domain.trend.TrendInsightItem

/**
 * Paging status (loadingMore, loadMoreError) is kept apart from loading and error, so each pair
 * can be set independently.
 */
data class TrendExplorerState(
    val loading: Boolean = true,
    val items: List<TrendInsightItem> = emptyList(),
    val facets: TrendFacets = TrendFacets(),
    val filters: TrendFilters = TrendFilters(),
    val hasMore: Boolean = false,
    val loadingMore: Boolean = false,
    val loadMoreError: String? = null,
    val error: String? = null,
    val filtersVisible: Boolean = false,
)
