/*
 * A facet with an optional id and title, both null by default.
 */
package com.example.streamingapp.data.recommendation

data class TrendFacetDto(
    val id: String? = null,
    val title: String? = null
)
