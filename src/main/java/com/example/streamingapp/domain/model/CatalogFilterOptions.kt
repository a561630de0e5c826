/*
 * Groups the selectable genre, country and person choices; each list defaults to empty.
 */
package com.example.streamingapp.domain.model

data class CatalogFilterOptions(
    val genres: List<CatalogFilterOption> = emptyList(),
    val countries: List<CatalogFilterOption> = emptyList(),
    val people: List<CatalogFilterOption> = emptyList()
)
