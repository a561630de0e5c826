/*
 * One Home shelf: the section as delivered, or the items of its loaded rail page, drawn by
 * HomeSectionView with the view model's like, reject, more-like-this, impression and load-more
 * actions (as RailSectionItem does). A shelf the user made from a saved filter has a remove
 * button above it.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.presentation.components.HomeSectionView
import com.example.streamingapp.presentation.telemetry.RecommendationImpressionTracker

@Composable
internal fun HomeSectionRow(
    section: HomeSection,
    railPage: HomeViewModel.RailPage?,
    impressionTracker: RecommendationImpressionTracker,
    onMovieClick: (RecommendationItem) -> Unit,
    onPlay: (RecommendationItem) -> Unit,
    onSeeAll: (HomeSection) -> Unit,
    viewModel: HomeViewModel,
    presentationContext: String,
    onRemove: (() -> Unit)? = null,
) {
    if (section.items.isEmpty()) return
    val displaySection = if (railPage == null) section else section.copy(items = railPage.items)
    Column {
        if (onRemove != null) {
            TextButton(onClick = onRemove, modifier = Modifier.padding(horizontal = 8.dp)) { Text("حذف این ردیف") }
        }
        HomeSectionView(
            section = displaySection,
            onMovieClick = onMovieClick,
            onPlay = onPlay,
            onLike = viewModel::onLike,
            onReject = viewModel::onReject,
            onMoreLikeThis = viewModel::onMoreLikeThis,
            presentationContext = presentationContext,
            impressionTracker = impressionTracker,
            onImpression = viewModel::onRecommendationImpression,
            onSeeAll = onSeeAll,
            onLoadMore = remember(viewModel, section) { { viewModel.loadMoreRail(section) } },
            loadingMore = railPage?.loading == true,
            loadMoreError = railPage?.error == true,
            canLoadMore = railPage?.let { it.page < it.lastPage }
                ?: (section.totalItems == null || section.totalItems > section.items.size),
        )
    }
}

/** The notice a Home that failed to load shows above what it can still show, with a retry. */
@Composable
internal fun homePartialWarningSlot(state: HomeSectionsState, viewModel: HomeViewModel) {
    Column(Modifier.padding(16.dp)) {
        Text((state as? HomeSectionsState.Error)?.message ?: "بعضی بخش‌ها موقتاً بارگذاری نشدند.")
        TextButton(onClick = { viewModel.loadSections(force = true) }) { Text("تلاش دوباره") }
    }
}
