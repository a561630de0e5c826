/*
 * Bundles advanced search filters; text filters default to empty strings, genres to an empty set.
 */
package com.example.streamingapp.presentation.screens

/**
 * Defaults span release years 2000 to 2026 and ratings 0 to 10, ordered by popular.
 */
data class AdvancedSearchQuery(
    val enabled: Boolean = true,
    val postType: String? = null,
    val director: String = "",
    val cast: String = "",
    val country: String = "",
    val age: String = "",
    val genreIds: Set<Long> = emptySet(),
    val releaseRange: ClosedFloatingPointRange<Float> = 2000f..2026f,
    val ratingRange: ClosedFloatingPointRange<Float> = 0f..10f,
    val quality: String = "",
    val network: String = "",
    val order: String = "popular"
)
