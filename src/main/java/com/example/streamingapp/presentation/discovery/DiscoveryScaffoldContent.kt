/*
 * Wraps the discovery screen's body in a Material 3 Scaffold that adds a snackbar host and a
 * transparent container. The class only carries values. It receives the screen's state, flags,
 * lists, callbacks and mutable state holders through its constructor and passes all of them, in
 * the same order, to DiscoveryScaffoldBody. Control enters through invoke, and Scaffold then calls
 * back with its inner padding, which is the only value produced here. The MutableState and
 * MutableIntState holders are passed by reference, so writes made inside the body reach their
 * owner, and this class keeps no state of its own.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.example.streamingapp.data.editorial.EditorialInsertionPlan
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection
import com.example.streamingapp.data.editorial.PlaylistCategory
import com.example.streamingapp.data.editorial.PlaylistSearchSuggestion
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.TrendScope
import kotlinx.coroutines.CoroutineScope

/**
 * Each constructor parameter is read exactly once, as an argument to DiscoveryScaffoldBody. Adding
 * or removing a value therefore means changing three places together: this list, the argument list
 * below and the body's own constructor. Many neighbouring parameters share a type, such as the
 * (String) -> Unit editorial callbacks or the comparisonRefresh and userRefresh counters. Swapping
 * two of them still compiles but connects the wrong action or state.
 */
private class DiscoveryScaffoldContent(
    private val snackbarHostState: SnackbarHostState,
    private val usersVisible: Boolean,
    private val editorialSections: List<EditorialSection>,
    private val userBrowser: UserPlaylistBrowser,
    private val state: DiscoveryUiState,
    private val viewModel: DiscoveryViewModel,
    private val onEditorialRefresh: () -> Unit,
    private val comparisonRefresh: MutableIntState,
    private val userRefresh: MutableIntState,
    private val editorialRepository: EditorialRepository,
    private val postsReelsEnabled: Boolean,
    private val refreshScope: CoroutineScope,
    private val contentTab: MutableState<DiscoveryContentTab>,
    private val sourceState: State<DiscoveryUiState>,
    private val socialRefreshFailed: MutableState<Boolean>,
    private val listState: LazyListState,
    private val onPlaylists: () -> Unit,
    private val onMenu: () -> Unit,
    private val onHeaderProfile: () -> Unit,
    private val headerAvatarUrl: String?,
    private val onNotifications: () -> Unit,
    private val hasUnreadNotifications: Boolean,
    private val onOpenContent: (ContentReference) -> Unit,
    private val playlistTab: MutableState<DiscoveryPlaylistTab>,
    private val userPlaylistSelection: MutableState<PlaylistSearchSuggestion?>,
    private val userSort: MutableState<PlaylistBrowseSort>,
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
    private val mosaicVisibleCount: MutableIntState,
    private val onEditorialTitle: (String) -> Unit,
    private val onEditorialPlaylistBrowse: (String) -> Unit,
    private val onEditorialBrowse: (String) -> Unit,
    private val onEditorialReview: (String) -> Unit,
    private val freshSeriesItems: List<DiscoveryItem>,
    private val spotlightAnchor: String?,
    private val editorialPlan: EditorialInsertionPlan?,
    private val onAllDnaRecommendations: () -> Unit,
    private val editorialLoadFailed: Boolean,
    private val editorialHasMore: Boolean,
    private val editorialLoadingMore: Boolean,
    private val onEditorialMore: () -> Unit,
    private val moodSheetOpen: MutableState<Boolean>,
    private val whyItem: MutableState<DiscoveryItem?>,
    private val intelligenceExpanded: MutableState<Boolean>,
    private val optionScope: MutableState<TrendScope?>
) {
    // The operator form lets a caller write instance() inside composition; it returns Unit and
    // emits the Scaffold as UI.
    @Composable
    operator fun invoke() {
        // The snackbar host displays messages posted to snackbarHostState. Color.Transparent lets
        // whatever is drawn behind this Scaffold show through instead of the theme's background.
        // The content lambda builds a DiscoveryScaffoldBody from positional arguments and invokes
        // it at once with the PaddingValues that Scaffold supplies, so applying that padding is
        // left to the body.
        Scaffold(
            snackbarHost = {
                SnackbarHost(snackbarHostState)
            },
            containerColor = Color.Transparent,
            content = { padding ->
                DiscoveryScaffoldBody(
                    usersVisible,
                    editorialSections,
                    userBrowser,
                    state,
                    viewModel,
                    onEditorialRefresh,
                    comparisonRefresh,
                    userRefresh,
                    editorialRepository,
                    postsReelsEnabled,
                    refreshScope,
                    contentTab,
                    sourceState,
                    socialRefreshFailed,
                    listState,
                    onPlaylists,
                    onMenu,
                    onHeaderProfile,
                    headerAvatarUrl,
                    onNotifications,
                    hasUnreadNotifications,
                    onOpenContent,
                    playlistTab,
                    userPlaylistSelection,
                    userSort,
                    onSignIn,
                    onOpenPlaylist,
                    onEditorialProfile,
                    socialEnabled,
                    onEditorialShort,
                    editorialEnabled,
                    onEditorialContent,
                    connectionRecoveryRevision,
                    onPlaylistCategory,
                    onCreatePlaylist,
                    onAllRecommendations,
                    storyAnchor,
                    freshAllowed,
                    freshMovieItems,
                    mosaicVisibleCount,
                    onEditorialTitle,
                    onEditorialPlaylistBrowse,
                    onEditorialBrowse,
                    onEditorialReview,
                    freshSeriesItems,
                    spotlightAnchor,
                    editorialPlan,
                    onAllDnaRecommendations,
                    editorialLoadFailed,
                    editorialHasMore,
                    editorialLoadingMore,
                    onEditorialMore,
                    moodSheetOpen,
                    whyItem,
                    intelligenceExpanded,
                    optionScope
                ).invoke(padding)
            }
        )
    }
}
