/*
 * Shows the similar-users trend section of the discovery list. When that section has a stored
 * error it shows a retry button, and when the feed has entries it shows a header with an "all"
 * action plus an items row. The two checks are independent, so an error button and items can
 * appear together.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.presentation.components.SectionReloadButton

@Composable
internal fun LazyItemScope.SimilarUsersTrendItem(
    state: DiscoveryUiState,
    viewModel: DiscoveryViewModel,
    onAllRecommendations: (String, String) -> Unit,
    onOpenContent: (ContentReference) -> Unit,
    whyItemDelegate: MutableState<DiscoveryItem?>,
) {
    var whyItem by whyItemDelegate

    // Retry is disabled while the section key is in reloadingSections, so this button cannot start
    // a second reload until the first one clears.
    if (state.sectionErrors.containsKey("similar_users_trend")) {
        SectionReloadButton(
            retryEnabled = "similar_users_trend" !in state.reloadingSections,
            onRetry = { viewModel.reloadSection("similar_users_trend") }
        )
    }
    if (state.feed.similarUsersTrend.isNotEmpty()) {
        // The "all" action passes the section key and the fixed value "all" to the caller.
        val onAll = { onAllRecommendations("similar_users_trend", "all") }
        CatalogSectionHeader(
            title = "ترند بین هم‌سلیقه‌های تو",
            subtitle = "تجمیع امن و بدون نمایش هویت کاربران",
            onSeeAll = onAll
        )
        CompactItemsRow(
            items = state.feed.similarUsersTrend,
            viewModel = viewModel,
            onOpenContent = onOpenContent,
            onWhyClick = { whyItem = it }
        )
    }
}
