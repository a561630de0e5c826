/*
 * Draws the discovery screen body inside the scaffold's padding and picks one of three states. It
 * shows a centered spinner when the feed is still loading with nothing to show, a centered reload
 * button when loading failed with nothing to show, and otherwise a pull-to-refresh box around
 * DiscoveryScreenPullRefreshContent. The class is called with the padding, the composer and change
 * flags, and it forwards most of its callbacks and shared state holders to that inner content. Its
 * refresh gesture forces a view-model load, refreshes the editorial content, bumps two counters
 * and reloads the social content. Both lambdas it builds are kept in composer slots and rebuilt
 * only when the values they capture change.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode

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
    private val headerAvatarUrl: String,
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
    private val storyAnchor: String,
    private val freshAllowed: Boolean,
    private val freshMovieItems: List<DiscoveryItem>,
    private val mosaicVisibleCountDelegate: MutableIntState,
    private val onEditorialTitle: (String) -> Unit,
    private val onEditorialPlaylistBrowse: (String) -> Unit,
    private val onEditorialBrowse: (String) -> Unit,
    private val onEditorialReview: (String) -> Unit,
    private val freshSeriesItems: List<DiscoveryItem>,
    private val spotlightAnchor: String,
    private val editorialPlan: EditorialInsertionPlan,
    private val onAllDnaRecommendations: () -> Unit,
    private val editorialLoadFailed: Boolean,
    private val editorialHasMore: Boolean,
    private val editorialLoadingMore: Boolean,
    private val onEditorialMore: () -> Unit,
    private val moodSheetOpenDelegate: MutableState<Boolean>,
    private val whyItemDelegate: MutableState<DiscoveryItem?>,
    private val intelligenceExpandedDelegate: MutableState<Boolean>,
    private val optionScopeDelegate: MutableState<TrendScope>,
) : Function3<PaddingValues, Composer, Int, Unit> {
    // Remembered slot values come back typed as Any, and each slot in this method is only ever
    // written with a lambda of the type it is cast back to.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        padding: PaddingValues,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        // The bits under mask 6 describe padding, and when both are clear the caller passed no
        // information. The composer then compares padding itself and records 4 if it changed or 2
        // if it is the same.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(padding)) 4 else 2
        }
        // Work is skipped only when padding reads as unchanged (bit 2), bit 16 is set, bit 1 is
        // clear and the composer allows skipping. For example, dirty 18 gives 18 and 19 = 18 and
        // skips, while dirty 20 (4 or 16) gives 16 and recomposes.
        if ((dirty and 19) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing runs only while a trace is active, and it is closed by the equally guarded
        // traceEventEnd at the end of the method.
        if (isTraceInProgress()) {
            traceEventStart(
                2123969566,
                dirty,
                -1,
                "com.example.streamingapp.presentation.discovery.DiscoveryScreen.<anonymous>.<anonymous> (DiscoveryScreen.kt:255)"
            )
        }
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
            // Each branch opens its own replace group, so switching between branches replaces the
            // slot contents instead of matching them up.
            composer.startReplaceGroup(1053780823)
            centeredBox(composer, progressPadding) {
                CircularProgressIndicator()
            }
            composer.endReplaceGroup()
        } else if (contentTabDelegate.value != DiscoveryContentTab.POSTS &&
            !usersVisible &&
            sourceStateDelegate.value.fatalError != null &&
            sourceStateDelegate.value.feed.allItems()
                .isEmpty() &&
            editorialSections.isEmpty()
        ) {
            // This uses the same emptiness and tab guards as the spinner, but needs a fatal error.
            // Loading is tested first, so a state that is both loading and failed shows the
            // spinner.
            composer.startReplaceGroup(1053790220)
            centeredBox(composer, progressPadding) {
                composer.startReplaceGroup(-1870301307)
                // The reload lambda is rebuilt only on first composition (empty slot) or when the
                // viewModel instance changes, so the button otherwise gets the same lambda
                // instance.
                val viewModelChanged = composer.changedInstance(viewModel)
                val rememberedReload = composer.rememberedValue()
                val reload = if (viewModelChanged || rememberedReload === Composer.Empty) {
                    val reloadAction: () -> Unit = { viewModel.load(force = true) }
                    composer.updateRememberedValue(reloadAction)
                    reloadAction
                } else {
                    rememberedReload as () -> Unit
                }
                composer.endReplaceGroup()
                SectionReloadButton(onClick = reload)
            }
            composer.endReplaceGroup()
        } else {
            // Every case not caught above lands here, including the posts tab, the visible user
            // list and any screen that already has feed or editorial content.
            composer.startReplaceGroup(1053812462)
            // The user list only shows the pull indicator once it already has items.
            val shownRefreshing = if (usersVisible) {
                userBrowser.state.loading && userBrowser.state.items.isNotEmpty()
            } else {
                // When the user list is hidden, the indicator follows state.isLoading, while the
                // checks above read sourceStateDelegate.value.
                state.isLoading
            }
            composer.startReplaceGroup(1053802055)
            // These are joined with the non-short-circuit `or`, so every changed check runs on
            // every pass and the composer's slot reads stay in the same order whatever the earlier
            // results are.
            val refreshKeysChanged =
                composer.changedInstance(viewModel) or composer.changed(
                    onEditorialRefresh
                ) or
                        composer.changed(comparisonRefreshDelegate) or composer.changed(
                    userRefreshDelegate
                ) or
                        composer.changedInstance(editorialRepository) or composer.changed(
                    postsReelsEnabled
                ) or
                        composer.changedInstance(refreshScope)
            val rememberedRefresh = composer.rememberedValue()
            val refreshAction = if (refreshKeysChanged || rememberedRefresh === Composer.Empty) {
                // A refresh runs in this order: forced view-model load, editorial refresh, each
                // counter incremented by one (say 3 to 4), then the social reload, which gets
                // socialRefreshFailedDelegate to record its outcome.
                val it: () -> Unit =
                    {
                        viewModel.load(force = true)
                        onEditorialRefresh()
                        comparisonRefreshDelegate.intValue = comparisonRefreshDelegate.intValue + 1
                        userRefreshDelegate.intValue = userRefreshDelegate.intValue + 1
                        discoveryScreenReloadSocial(
                            editorialRepository,
                            postsReelsEnabled,
                            refreshScope,
                            socialRefreshFailedDelegate
                        )
                    }
                composer.updateRememberedValue(it)
                it
            } else {
                rememberedRefresh as () -> Unit
            }
            composer.endReplaceGroup()
            // The box pads with the same scaffold padding as the centered states, so the list
            // keeps its position when the screen switches between states.
            PullToRefreshBox(
                isRefreshing = shownRefreshing,
                onRefresh = refreshAction,
                modifier = Modifier.fillMaxSize().padding(padding),
                content = rememberComposableLambda(
                    -603461895,
                    true,
                    DiscoveryScreenPullRefreshContent(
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
                    )
                ) as @Composable BoxScope.() -> Unit
            )
            // This closes the group opened for the pull-to-refresh branch. The inner refresh-key
            // group was already closed after the lambda was resolved.
            composer.endReplaceGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    // Lays out a full-size node whose content is centered, as a Box with center alignment does.
    @OptIn(InternalComposeApi::class)
    private inline fun centeredBox(composer: Composer, modifier: Modifier, content: () -> Unit) {
        // Every source marker started in this function has a matching end: three are opened before
        // the node's content and one around it, and four are closed after it, in reverse order.
        sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
        // Center alignment with propagateMinConstraints false places a child in the middle without
        // forcing it to stretch to the box's minimum size.
        val measurePolicy: MeasurePolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
        sourceInformationMarkerStart(
            composer,
            -1323940314,
            "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh"
        )
        // The key hash and the composition locals are read before the node starts, so they belong
        // to this call site rather than to the node's children.
        val compositeKeyHash = composer.compoundKeyHash
        val localMap: CompositionLocalMap = composer.currentCompositionLocalMap
        // Materializing resolves the modifier against the composer's current locals before it is
        // handed to the node.
        val materialized = composer.materializeModifier(modifier)
        val constructor = ComposeUiNode.Constructor
        sourceInformationMarkerStart(
            composer,
            -692256719,
            "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp"
        )
        // The node can only be built when the composer has an applier, and invalidApplier fails
        // early otherwise.
        if (composer.applier !is Applier<*>) {
            invalidApplier()
        }
        // During insertion a new node is built through ComposeUiNode.Constructor; otherwise the
        // existing node in this slot is reused and only updated below.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(constructor)
        } else {
            composer.useNode()
        }
        // Updater.set applies each value to the node only when it differs from what was stored
        // last time.
        Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        // The key hash is pushed to the node when it is first inserted, or when the remembered
        // hash no longer matches.
        if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
            composer.updateRememberedValue(compositeKeyHash)
            composer.apply(compositeKeyHash, setCompositeKeyHash)
        }
        Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
        sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
        // The content is emitted between startReusableNode and endNode, so whatever it draws
        // becomes the child of this node.
        content()
        sourceInformationMarkerEnd(composer)
        // The node is closed before the three outer markers, mirroring the order in which they
        // were opened.
        composer.endNode()
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerEnd(composer)
    }
}
