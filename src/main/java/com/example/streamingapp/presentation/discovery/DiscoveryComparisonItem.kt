/*
 * Wraps ComparisonWindows as one lazy-list item, or draws nothing without a repository. The
 * windows show even when empty only on the ALL tab, and their view-all action switches the shared
 * tab to PLAYLISTS.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.editorial.ComparisonWindows

@Composable
internal fun LazyItemScope.DiscoveryComparisonItem(
    editorialRepository: EditorialRepository?,
    onEditorialContent: (String) -> Unit,
    contentTab: MutableState<DiscoveryContentTab>,
    connectionRecoveryRevision: Int,
    comparisonRefresh: MutableIntState,
) {
    // refreshKey is a sum, so either source changing moves it. For example, recovery revision
    // 2 plus refresh count 3 gives 5, and one manual refresh makes it 6.
    editorialRepository?.let { repository ->
        ComparisonWindows(
            repository = repository,
            compact = contentTab.value == DiscoveryContentTab.ALL,
            onOpen = onEditorialContent,
            onSeeAll = { contentTab.value = DiscoveryContentTab.PLAYLISTS },
            // Changes whenever the connection recovers or a manual refresh is requested
            refreshKey = connectionRecoveryRevision + comparisonRefresh.intValue,
        )
    }
}
