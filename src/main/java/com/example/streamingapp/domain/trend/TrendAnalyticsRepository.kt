/*
 * Defines suspending lookups: a filtered page of insights, plus facet options.
 */
package com.example.streamingapp.domain.trend

interface TrendAnalyticsRepository {
    suspend fun search(filters: TrendFilters): TrendInsightPage
    suspend fun facets(): TrendFacets
}
