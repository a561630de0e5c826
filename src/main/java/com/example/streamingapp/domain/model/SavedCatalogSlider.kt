/*
 * Pairs a saved filter definition with its movie list, which defaults to empty.
 */
package com.example.streamingapp.domain.model

data class SavedCatalogSlider(
    val definition: SavedCatalogFilter,
    val movies: List<Movie> = emptyList(),
)
