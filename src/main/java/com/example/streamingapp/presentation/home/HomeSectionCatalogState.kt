/*
 * Holds one home section's loaded page, loading flag, error message and chosen sort and filters.
 * It starts empty and not loading, sorted by "newest".
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.HomeSectionFilters
import com.example.streamingapp.domain.model.HomeSectionPage

data class HomeSectionCatalogState(
    val data: HomeSectionPage? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val sort: String = "newest",
    val filters: HomeSectionFilters = HomeSectionFilters(),
)
