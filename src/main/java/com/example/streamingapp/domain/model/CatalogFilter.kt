/*
 * Holds catalog search criteria as an immutable value, defaulting to empty text, empty sets,
 * nulls, false and sort "popular".
 */
package com.example.streamingapp.domain.model

import com.example.streamingapp.domain.discovery.ContentReference

/**
 * Use copy with named arguments to change one criterion and keep the others.
 */
data class CatalogFilter(
    val query: String = "",
    val contentType: String? = null,
    val sort: String = "popular",
    val yearFrom: Int? = null,
    val yearTo: Int? = null,
    val minRating: Double? = null,
    val genreIds: Set<String> = emptySet(),
    val matchAllGenres: Boolean = false,
    val countryIds: Set<String> = emptySet(),
    val categoryIds: Set<String> = emptySet(),
    val personId: String? = null,
    val personRole: String? = null,
    val maxRating: Double? = null,
    val personIds: Set<String> = emptySet()
) {
    /**
     * A content reference carries only its type, so only contentType can exclude it; a null
     * contentType keeps movies and series alike.
     */
    fun matches(content: ContentReference): Boolean =
        contentType == null || contentType.equals(content.contentType.wireValue, ignoreCase = true)
}
