/*
 * Groups filter options; countries and genres are TrendFacet entries, others plain strings, all
 * empty by default.
 */
package com.example.streamingapp.domain.trend

data class TrendFacets(
    val contentTypes: List<String> = emptyList(),
    val countries: List<TrendFacet> = emptyList(),
    val languages: List<String> = emptyList(),
    val genres: List<TrendFacet> = emptyList(),
    val windows: List<String> = emptyList()
)
