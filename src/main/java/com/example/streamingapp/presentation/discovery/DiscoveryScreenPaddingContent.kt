/*
 * Draws the discovery screen body inside the scaffold's padding and picks one of three states. It
 * shows a centered spinner when the feed is still loading with nothing to show, a centered reload
 * button when loading failed with nothing to show, and otherwise a pull-to-refresh box around
 * DiscoveryPullToRefreshContent. The class is called with the scaffold's padding, and it forwards
 * most of its callbacks and shared state holders to that inner content. Its refresh gesture forces
 * a view-model load, refreshes the editorial content, bumps two counters and reloads the social
 * content. Both lambdas it builds are remembered and rebuilt only when the values they capture
 * change.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.example.streamingapp.data.editorial.EditorialInsertionPlan
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection
import com.example.streamingapp.data.editorial.PlaylistCategory
import com.example.streamingapp.data.editorial.PlaylistSearchSuggestion
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.TrendScope
import com.example.streamingapp.presentation.components.SectionReloadButton

import kotlinx.coroutines.CoroutineScope

/**
 * The delegate fields are state holders shared with the inner content: contentTabDelegate is read
 * here to choose the branch, while comparisonRefreshDelegate and userRefreshDelegate are only
 * incremented here, so other code can react to each new count.
 */
internal class DiscoveryScreenPaddingContent(
    private val usersVisible: Boolean,
    private val editorialSections: List<EditorialSection>,
    private val userBrowser: UserPlaylistBrowser,
    private val state: DiscoveryUiState,
    private val viewModel: DiscoveryViewModel,
    private val onEditorialRefresh: () -> Unit,
    private val comparisonRefreshDelegate: MutableIntState,
    private val userRefreshDelegate: MutableIntState,
    private val editorialRepository: EditorialRepository,
    private val postsReelsEnabled: Boolean,
    private val refreshScope: CoroutineScope,
    private val contentTabDelegate: MutableState<DiscoveryContentTab>,
    private val sourceStateDelegate: State<DiscoveryUiState>,
    private val socialRefreshFailedDelegate: MutableState<Boolean>,
    private val listState: LazyListState,
    private val onPlaylists: () -> Unit,
    private val onMenu: () -> Unit,
    private val onHeaderProfile: () -> Unit,
    private val headerAvatarUrl: String?,
    private val onNotifications: () -> Unit,
    private val hasUnreadNotifications: Boolean,
    private val onOpenContent: (ContentReference) -> Unit,
    private val playlistTabDelegate: MutableState<DiscoveryPlaylistTab>,
    private val userPlaylistSelectionDelegate: MutableState<PlaylistSearchSuggestion?>,
    private val userSortDelegate: MutableState<PlaylistBrowseSort>,
    private val onSignIn: () -> Unit,
    private val onOpenPlaylist: (String) -> Unit,
    private val onEditorialProfile: (String) -> Unit,
    private val socialEnabled: Boolean,
    private val onEditorialShort: (String) -> Unit,
    private val editorialEnabled: Boolean,
    private val onEditorialContent: (String) -> Unit,
    private val connectionRecoveryRevision: Int,
    private val onPlaylistCategory: (PlaylistCategory) -> Unit,
    private val onCreatePlaylist: () -> Unit,
    private val onAllRecommendations: (String, String) -> Unit,
    private val storyAnchor: String?,
    private val freshAllowed: Boolean,
    private val freshMovieItems: List<DiscoveryItem>,
    private val mosaicVisibleCountDelegate: MutableIntState,
    private val onEditorialTitle: (String) -> Unit,
    private val onEditorialPlaylistBrowse: (String) -> Unit,
    private val onEditorialBrowse: (String) -> Unit,
    private val onEditorialReview: (String) -> Unit,
    private val freshSeriesItems: List<DiscoveryItem>,
    private val spotlightAnchor: String?,
    private val editorialPlan: EditorialInsertionPlan,
    private val onAllDnaRecommendations: () -> Unit,
    private val editorialLoadFailed: Boolean,
    private val editorialHasMore: Boolean,
    private val editorialLoadingMore: Boolean,
    private val onEditorialMore: () -> Unit,
    private val moodSheetOpenDelegate: MutableState<Boolean>,
    private val whyItemDelegate: MutableState<DiscoveryItem?>,
    private val intelligenceExpandedDelegate: MutableState<Boolean>,
    private val optionScopeDelegate: MutableState<TrendScope?>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Both centered states use this modifier, so the spinner and the reload button are
        // centered in the area left inside the scaffold padding.
        val progressPadding = Modifier.fillMaxSize().padding(padding)
        // All five checks must hold: not the posts tab, user list hidden, still loading, empty
        // feed and no editorial sections. For example, a reload that already has 3 cached feed
        // items falls through to the pull-to-refresh branch, where only the pull indicator shows.
        if (contentTabDelegate.value != DiscoveryContentTab.POSTS &&
            !usersVisible &&
            sourceStateDelegate.value.isLoading &&
            sourceStateDelegate.value.feed.allItems()
                .isEmpty() &&
            editorialSections.isEmpty()
        ) {
            Box(progressPadding, contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (contentTabDelegate.value != DiscoveryContentTab.POSTS &&
            !usersVisible &&
            sourceStateDelegate.value.fatalError != null &&
            sourceStateDelegate.value.feed.allItems()
                .isEmpty() &&
            editorialSections.isEmpty()
        ) {
            // This uses the same emptiness and tab guards as the spinner, but needs a fatal error.
            // Loading is tested first, so a state that is both loading and failed shows the
            // spinner. The reload lambda is rebuilt only when the viewModel instance changes.
            val reload = remember(viewModel) { { viewModel.load(force = true) } }
            Box(progressPadding, contentAlignment = Alignment.Center) {
                SectionReloadButton(onClick = reload)
            }
        } else {
            // Every case not caught above lands here, including the posts tab, the visible user
            // list and any screen that already has feed or editorial content.
            // The user list only shows the pull indicator once it already has items.
            val shownRefreshing = if (usersVisible) {
                userBrowser.state.loading && userBrowser.state.items.isNotEmpty()
            } else {
                // When the user list is hidden, the indicator follows state.isLoading, while the
                // checks above read sourceStateDelegate.value.
                state.isLoading
            }
            // A refresh runs in this order: forced view-model load, editorial refresh, each
            // counter incremented by one (say 3 to 4), then the social reload, which gets
            // socialRefreshFailedDelegate to record its outcome.
            val refreshAction = remember(
                viewModel, onEditorialRefresh, comparisonRefreshDelegate, userRefreshDelegate,
                editorialRepository, postsReelsEnabled, refreshScope,
            ) {
                {
                    viewModel.load(force = true)
                    onEditorialRefresh()
                    comparisonRefreshDelegate.intValue = comparisonRefreshDelegate.intValue + 1
                    userRefreshDelegate.intValue = userRefreshDelegate.intValue + 1
                    reloadSocial(
                        editorialRepository,
                        postsReelsEnabled,
                        refreshScope,
                        socialRefreshFailedDelegate
                    )
                }
            }
            // The box pads with the same scaffold padding as the centered states, so the list
            // keeps its position when the screen switches between states.
            PullToRefreshBox(
                isRefreshing = shownRefreshing,
                onRefresh = refreshAction,
                modifier = Modifier.fillMaxSize().padding(padding),
            ) {
                DiscoveryPullToRefreshContent(
                    listState,
                    contentTabDelegate,
                    onPlaylists,
                    onMenu,
                    onHeaderProfile,
                    headerAvatarUrl,
                    onNotifications,
                    hasUnreadNotifications,
                    state,
                    viewModel,
                    onOpenContent,
                    postsReelsEnabled,
                    playlistTabDelegate,
                    usersVisible,
                    editorialRepository,
                    userPlaylistSelectionDelegate,
                    userSortDelegate,
                    onSignIn,
                    userBrowser,
                    onOpenPlaylist,
                    onEditorialProfile,
                    socialEnabled,
                    refreshScope,
                    onEditorialShort,
                    editorialEnabled,
                    onEditorialContent,
                    comparisonRefreshDelegate,
                    connectionRecoveryRevision,
                    onPlaylistCategory,
                    onCreatePlaylist,
                    onAllRecommendations,
                    storyAnchor,
                    freshAllowed,
                    freshMovieItems,
                    mosaicVisibleCountDelegate,
                    onEditorialTitle,
                    onEditorialPlaylistBrowse,
                    onEditorialBrowse,
                    onEditorialReview,
                    editorialSections,
                    freshSeriesItems,
                    spotlightAnchor,
                    editorialPlan,
                    onAllDnaRecommendations,
                    editorialLoadFailed,
                    onEditorialRefresh,
                    editorialHasMore,
                    editorialLoadingMore,
                    onEditorialMore,
                    moodSheetOpenDelegate,
                    whyItemDelegate,
                    socialRefreshFailedDelegate,
                    intelligenceExpandedDelegate,
                    optionScopeDelegate
                )(this)
            }
        }
    }
}
