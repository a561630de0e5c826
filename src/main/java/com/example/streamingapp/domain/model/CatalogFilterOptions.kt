/*
 * Groups the selectable genre, country, person and category choices; each list defaults to empty.
 */
package com.example.streamingapp.domain.model

data class CatalogFilterOptions(
    val genres: List<CatalogFilterOption> = emptyList(),
    val countries: List<CatalogFilterOption> = emptyList(),
    val people: List<CatalogFilterOption> = emptyList(),
    val categories: List<CatalogFilterOption> = emptyList(),
)

/** One selectable catalog filter value: its backend id and its display title. */
data class CatalogFilterOption(
    val id: String,
    val title: String,
)
