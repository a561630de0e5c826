/*
 * Pairs an id and a user-facing title with a stored CatalogFilter.
 */
package com.example.streamingapp.domain.model

data class SavedCatalogFilter(
    val id: String,
    val title: String,
    val filter: CatalogFilter,
)
