/*
 * Queries the catalog for titles matching the filter, collects their ids, and passes that id set
 * with the list to retainMoodRecommendationOrder.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.model.CatalogFilter
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.discovery.retainMoodRecommendationOrder

/**
 * Narrows the mood recommendations to the titles matching [filter], keeping their order.
 * An empty filter leaves the list unchanged.
 */
internal suspend fun retainMoodOrder(
    movieRepo: MovieRepository,
    filter: CatalogFilter,
    list: List<DiscoveryItem>,
): List<DiscoveryItem> {
    // Comparing with a default-constructed CatalogFilter detects the empty filter and skips the
    // repository query entirely.
    if (filter == CatalogFilter()) return list
    // Holding the ids in a set means duplicate titles in the query result do not matter.
    val allowed = buildSet {
        for (movie in movieRepo.filterMovies(filter)) add(movie.id)
    }
    return retainMoodRecommendationOrder(list, allowed)
}
