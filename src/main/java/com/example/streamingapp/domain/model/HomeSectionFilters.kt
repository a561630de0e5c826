/*
 * Holds section filter values; the defaults mean type "all" with no year or rating bounds.
 */
package com.example.streamingapp.domain.model

data class HomeSectionFilters(
    val type: String = "all",
    val yearFrom: Int? = null,
    val yearTo: Int? = null,
    val minRating: Double? = null
)
