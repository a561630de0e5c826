/*
 * Bundles the criteria for one trend search; every field has a default, so TrendFilters() asks for
 * GLOBAL_FILTER mode, ALL types, a 24h window, TREND sort, page 1 of 20.
 */
package com.example.streamingapp.domain.trend

data class TrendFilters(
    val mode: TrendMode = TrendMode.GLOBAL_FILTER,
    val contentType: TrendContentType = TrendContentType.ALL,
    val productionCountry: String? = null,
    val originalLanguage: String? = null,
    val genre: String? = null,
    val window: String = "24h",
    val sort: TrendSort = TrendSort.TREND,
    val page: Int = 1,
    val pageSize: Int = 20
)
