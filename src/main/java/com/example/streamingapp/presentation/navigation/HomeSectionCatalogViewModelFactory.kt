/*
 * Builds the paged catalog view model for one home section. The section is resolved lazily on the
 * first page load and then reused for every later page. Catalog sections page through the
 * home-section endpoint. Other sections page through the recommendation catalog, keyed by custom
 * trend or section id. Every page is tagged with its section context.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel
import com.example.streamingapp.presentation.home.HomeSectionsState
import com.example.streamingapp.presentation.home.HomeViewModel
import com.example.streamingapp.presentation.home.withHomeSectionContext

internal class HomeSectionCatalogViewModelFactory(
    private val homeViewModel: HomeViewModel,
    private val sectionId: String,
    private val recommendationRepo: RemoteRecommendationRepository,
) : ViewModelProvider.Factory {
    /**
     * modelClass is not inspected. The factory always builds a HomeSectionCatalogViewModel and
     * casts it to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is shared across all loads through the pageLoader closure. Once a section resolves,
        // it stays fixed for this view model. If none of the three sources has the id, the load
        // throws IllegalStateException and nothing is cached.
        var sectionSnapshot: HomeSection? = null
        // The sort is "newest" only when the home state is already Success and lists this section
        // as a catalog section. In every other case, including a state that is still loading, it
        // is "rank".
        return HomeSectionCatalogViewModel(
            initialSort = (homeViewModel.state.value as? HomeSectionsState.Success)
                ?.sections
                ?.firstOrNull { it.id == sectionId }
                ?.takeIf { it.isCatalogSection }
                ?.let { "newest" } ?: "rank",
            fetchPage = { page, sort, filters, query ->
                // Resolve the section once: cached snapshot, then home state, then the remote list.
                val section = sectionSnapshot
                    ?: (homeViewModel.state.value as? HomeSectionsState.Success)
                        ?.sections
                        ?.firstOrNull { it.id == sectionId }
                    ?: recommendationRepo.getHomeSections().firstOrNull { it.id == sectionId }
                    ?: error("Section is unavailable")
                sectionSnapshot = section
                val requestedPage = when {
                    // When customTrendId is "42", the id requested is "custom_trend:42". The query
                    // is forwarded only on this branch.
                    !section.isCatalogSection -> recommendationRepo.getRecommendationCatalogPage(
                        section.customTrendId?.let { "custom_trend:$it" } ?: sectionId,
                        page,
                        sort,
                        filters,
                        query,
                    )
                    else -> recommendationRepo.getHomeSectionPage(sectionId, page, sort, filters)
                }
                requestedPage.withHomeSectionContext(section)
            },
        ) as T
    }
}
