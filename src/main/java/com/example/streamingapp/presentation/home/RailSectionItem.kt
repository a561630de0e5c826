/*
 * Renders one home rail in a lazy list, giving HomeSectionView either the section as delivered or
 * the items of its loaded page from the view model's rail-page map. The like, reject,
 * more-like-this and impression callbacks are remembered per view model so recomposition reuses
 * the same objects, while the load-more lambda is also keyed on the section. Loading, error and
 * has-more flags come from the page entry when present, else from the section's own counts.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.presentation.components.HomeSectionView
import com.example.streamingapp.presentation.telemetry.RecommendationImpressionTracker

@Suppress("ktlint:standard:function-naming")
internal class RailSectionItem(
    private val section: HomeSection,
    private val onMovieClick: (RecommendationItem) -> Unit,
    private val onPlay: (RecommendationItem) -> Unit,
    private val viewModel: HomeViewModel,
    private val state: HomeSectionsState,
    private val impressionTracker: RecommendationImpressionTracker,
    private val onSeeAll: (HomeSection) -> Unit,
    private val railPagesDelegate: State<Map<String, HomeViewModel.RailPage>>,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // Reading the State value subscribes this composable, so a page update for any rail
        // recomposes it.
        val page = railPagesDelegate.value[section.id]
        // Empty sections render nothing, even when a page entry exists.
        if (section.items.isNotEmpty()) {
            val displaySection = if (page == null) section else section.copy(items = page.items)
            val onLike = remember(viewModel) { OnLikeReference(viewModel) }
            val onReject = remember(viewModel) { OnRejectReference(viewModel) }
            val onMoreLikeThis =
                remember(viewModel) {
                    OnMoreLikeThisReference(viewModel)
                }
            // The state must be HomeSectionsState.Success here; the cast throws otherwise.
            val presentationContext = (state as HomeSectionsState.Success).presentationContext
            val onImpression =
                remember(viewModel) {
                    OnRecommendationImpressionReference(viewModel)
                }
            val onLoadMore =
                remember(viewModel, section) {
                    { viewModel.loadMoreRail(section) }
                }

            HomeSectionView(
                section = displaySection,
                onMovieClick = onMovieClick,
                onPlay = onPlay,
                onLike = { onLike(it) },
                onReject = { item, reason -> onReject(item, reason) },
                onMoreLikeThis = { onMoreLikeThis(it) },
                presentationContext = presentationContext,
                impressionTracker = impressionTracker,
                onImpression = { item, surface, context -> onImpression(item, surface, context) },
                onSeeAll = onSeeAll,
                onLoadMore = onLoadMore,
                loadingMore = page?.loading == true,
                loadMoreError = page?.error == true,
                canLoadMore =
                    page?.let { loadedPage -> loadedPage.page < loadedPage.lastPage } ?: (
                        section.totalItems == null ||
                            section.totalItems > section.items.size
                    ),
            )
        }
    }
}
