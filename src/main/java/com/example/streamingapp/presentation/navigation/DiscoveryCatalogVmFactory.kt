/*
 * Builds catalog ViewModels for discovery lists, starting the sort at "rank" and sending every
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
        // repository through fetchPage's arguments.
        return HomeSectionCatalogViewModel(
            initialSort = "rank",
            initialFilters = HomeSectionFilters(type = contentType),
            fetchPage = { page, sort, filters, generationId ->
                recommendationRepo.getRecommendationCatalogPage(
                    source = source,
                    page = page,
                    sort = sort,
                    filters = filters,
                    generationId = generationId,
                )
            },
        ) as T
    }
}
