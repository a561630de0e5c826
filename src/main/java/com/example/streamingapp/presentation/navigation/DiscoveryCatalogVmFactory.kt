/*
 * Builds catalog ViewModels for discovery lists, fixing the section id to "rank" and sending every
 * page request to the recommendation repository with the source given at construction.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.domain.model.HomeSectionFilters
import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel

internal class DiscoveryCatalogVmFactory(
    private val contentType: String,
    private val recommendationRepo: RemoteRecommendationRepository,
    private val source: String,
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored and every call returns a HomeSectionCatalogViewModel, so this factory
     * fits only requests for that type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Filters start with only the content type set; later filter and sort changes reach the
        // repository through loadPage's arguments.
        return HomeSectionCatalogViewModel(
            sectionId = "rank",
            initialFilters = HomeSectionFilters(contentType = contentType),
            loadPage = { itemLimit, cursor, filters, sort ->
                recommendationRepo.getRecommendationCatalogPage(
                    source = source,
                    itemLimit = itemLimit,
                    cursor = cursor,
                    filters = filters,
                    sort = sort,
                )
            },
        ) as T
    }
}
