/*
 * Holds one page of catalog search results; by default there is no cursor and no further page.
 */
package com.example.streamingapp.domain.repository

import com.example.streamingapp.domain.model.Movie

data class CatalogSearchPage(
    val items: List<Movie>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false
)
