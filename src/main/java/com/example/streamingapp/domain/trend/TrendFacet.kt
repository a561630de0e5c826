/*
 * One selectable facet of the trend filters, such as a production country or a genre: its wire id
 * and the title shown for it.
 */
package com.example.streamingapp.domain.trend

data class TrendFacet(
    val id: String,
    val title: String,
)
