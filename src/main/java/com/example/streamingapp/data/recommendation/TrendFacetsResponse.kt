/*
 * Holds the optional facet lists offered for filtering trends; each list defaults to null, so a
 * key absent from the payload leaves null rather than an empty list.
 */
package com.example.streamingapp.data.recommendation

data class TrendFacetsResponse(
    val contentTypes: List<String>? = null,
    val countries: List<TrendFacetDto>? = null,
    val languages: List<String>? = null,
    val genres: List<TrendFacetDto>? = null,
    val windows: List<String>? = null,
    val genreCombinations: List<TrendFacetDto>? = null,
    val newUserScopes: List<TrendFacetDto>? = null,
    val tasteClusters: List<TrendFacetDto>? = null,
    val emergingScopes: List<TrendFacetDto>? = null,
)
