/*
 * One trend filter value: the code sent to the backend and the label shown for it.
 */
package com.example.streamingapp.domain.trend

data class TrendFacet(
    val id: String,
    val label: String,
)
