/*
 * Builds the discovery screen as a single lazy list whose rows depend on the selected content tab,
 * sign-in state, feature switches and the expanded flag. The class holds every value, callback and
 * state holder the rows need. Invoking it emits rows in a fixed order: header and mood mix, mood
 * results, tab strip, the user playlist browser, social rows, then the core personal and trend
 * rows, and finally the tail of the editorial plan with a retry or load-more footer. Each core row
 * is preceded by a beforeCore call that carries that row's key. The MutableState holders are
 * shared with the row composables, so a tab, toggle or sheet change made inside a row is read back
 * here when the list content is rebuilt. Two early returns end the list: one when the user
 * playlist browser is visible, and one when there is no further editorial page to offer.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.TextButton
import com.example.streamingapp.presentation.components.SectionReloadButton
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.EditorialInsertionPlan
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection
import com.example.streamingapp.data.editorial.PlaylistCategory
import com.example.streamingapp.data.editorial.PlaylistSearchSuggestion
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.TrendScope

import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListScope
import com.example.streamingapp.presentation.editorial.editorialSlots

/**
 * Plain references such as state, the anchors, the fresh item lists and the editorial plan are
 * fixed for the life of an instance. The MutableState and MutableIntState holders are the channel
 * through which rows change shared UI state, such as the selected tab, the expanded section, the
 * mood sheet, the explained item or the visible mosaic count.
 */
internal class DiscoveryPullToRefreshContent(
    private val listState: LazyListState,
    private val contentTab: MutableState<DiscoveryContentTab>,
    private val onPlaylists: () -> Unit,
    private val onMenu: () -> Unit,
    private val onHeaderProfile: () -> Unit,
    private val headerAvatarUrl: String?,
    private val onNotifications: () -> Unit,
    private val hasUnreadNotifications: Boolean,
    private val state: DiscoveryUiState,
    private val viewModel: DiscoveryViewModel,
    private val onOpenContent: (ContentReference) -> Unit,
    private val postsReelsEnabled: Boolean,
    private val playlistTab: MutableState<DiscoveryPlaylistTab>,
    private val usersVisible: Boolean,
    private val editorialRepository: EditorialRepository,
    private val userPlaylistSelection: MutableState<PlaylistSearchSuggestion?>,
    private val userSort: MutableState<PlaylistBrowseSort>,
    private val onSignIn: () -> Unit,
    private val userBrowser: UserPlaylistBrowser,
    private val onOpenPlaylist: (String) -> Unit,
    private val onEditorialProfile: (String) -> Unit,
    private val socialEnabled: Boolean,
    private val refreshScope: CoroutineScope,
    private val onEditorialShort: (String) -> Unit,
    private val editorialEnabled: Boolean,
    private val onEditorialContent: (String) -> Unit,
    private val comparisonRefresh: MutableIntState,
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
    private val editorialSections: List<EditorialSection>,
    private val freshSeriesItems: List<DiscoveryItem>,
    private val spotlightAnchor: String?,
    private val editorialPlan: EditorialInsertionPlan,
    private val onAllDnaRecommendations: () -> Unit,
    private val editorialLoadFailed: Boolean,
    private val onEditorialRefresh: () -> Unit,
    private val editorialHasMore: Boolean,
    private val editorialLoadingMore: Boolean,
    private val onEditorialMore: () -> Unit,
    private val moodSheetOpen: MutableState<Boolean>,
    private val whyItem: MutableState<DiscoveryItem?>,
    private val socialRefreshFailed: MutableState<Boolean>,
    private val intelligenceExpanded: MutableState<Boolean>,
    private val optionScope: MutableState<TrendScope?>,
) {
    // Operator invoke lets an instance be called like a function with a BoxScope. All rows go into
    // the one LazyColumn below, which scrolls through the shared listState, so the scroll position
    // belongs to whoever owns that state.
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // LazyColumn requires every item key to be unique across the whole list, so a new row
        // needs a key not used anywhere else here. Stable keys also let rows keep their state and
        // position when rows above them appear or vanish, for example on a tab switch.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .testTag("discovery-screen"),
            state = listState,
            contentPadding = PaddingValues(bottom = 92.dp),
            content = {
                item(key = "header") {
                    // The header is the first row for every tab and sign-in state. It receives the
                    // tab holder and moodSheetOpen so its controls can switch tabs or open the
                    // mood sheet.
                    DiscoveryReferenceHeaderItem(
                        onPlaylists,
                        onMenu,
                        onHeaderProfile,
                        headerAvatarUrl,
                        onNotifications,
                        hasUnreadNotifications,
                        contentTab,
                        state,
                        viewModel,
                        moodSheetOpen,
                    )(this)
                }
                item(key = "mood-mix") {
                    // The mood mix row sits directly under the header on every tab. The
                    // discoveries it leads to are rendered by the reversed loop that follows.
                    MoodMixEntry(state, onOpen = { moodSheetOpen.value = true }, onClear = viewModel::clearMood)
                }
                // Mood results in reverse order; keys keep each result's original index.
                state.moodDiscoveries.asReversed().forEachIndexed { index, discovery ->
                    item(key = "mood-results-${state.moodDiscoveries.lastIndex - index}") {
                        // The key and the index differ on purpose. With three discoveries,
                        // reversed position 0 is original item 2, so it gets key mood-results-2,
                        // but the index passed here is 0, its position on screen. Changing either
                        // one means keeping that difference.
                        MoodDiscoverySection(
                            index,
                            discovery,
                            state,
                            viewModel,
                            onOpenContent,
                            whyItem,
                        )(this)
                    }
                }

                item(key = "content-tabs") {
                    // The tab strip writes contentTab. Every tab condition below reads that value
                    // while the list content is built, so switching tabs rebuilds which rows exist
                    // rather than only hiding them.
                    ContentTabsItem(postsReelsEnabled, contentTab)(this)
                }
                if (contentTab.value == DiscoveryContentTab.PLAYLISTS) {
                    item(key = "playlist-subtabs") {
                        // Playlist sub-tabs exist only on the playlists tab and sit directly under
                        // the tab strip. They share the playlistTab holder with the
                        // create-your-playlist row further down.
                        PlaylistTabsItem(playlistTab)(this)
                    }
                }

                if (usersVisible) {
                    // When usersVisible is true, the user playlist browser takes over. It adds a
                    // heading, an optional sign-in prompt, one row per playlist and a pagination
                    // row. The social rows may still follow, but the early return further down
                    // stops everything after them.
                    item(key = "user-playlists-heading") {
                        // The heading receives the selection and sort holders. Choices made there
                        // therefore change userPlaylistSelection and userSort, which the
                        // pagination row also reads.
                        UserPlaylistsSection(
                            editorialRepository,
                            userPlaylistSelection,
                            userSort,
                        )
                    }
                    // Signed-out users still get the heading and any items the browser already
                    // holds. The prompt is added in front of those items rather than replacing
                    // them.
                    if (!state.isAuthenticated) {
                        item(key = "user-playlists-sign-in") {
                            LockedUserPlaylistsSection(onSignIn)
                        }
                    }

                    // Items are read once while the list is built. An empty list adds no playlist
                    // rows, which leaves the heading and the pagination row next to each other.
                    val playlists = userBrowser.state.items
                    // Keys come from playlistUid, so two entries sharing a uid would produce
                    // duplicate keys in the list. The shared contentType lets the list reuse
                    // compositions between playlist rows.
                    items(
                        count = playlists.size,
                        key = { "user-playlist-${playlists[it].playlistUid}" },
                        contentType = { "user-playlist" },
                    ) { index ->
                        PlaylistItemContent(
                            playlists,
                            { onOpenPlaylist(it.playlistUid) },
                            onEditorialProfile,
                            socialEnabled,
                        )(this, index)
                    }
                    item(key = "user-playlists-pagination") {
                        // The pagination row is always added after the playlist rows, even when
                        // there are none. It receives the same userBrowser whose items were listed
                        // above, together with the selection holder and the repository.
                        DiscoveryUserPlaylistsItem(
                            userBrowser,
                            editorialRepository,
                            state,
                            userPlaylistSelection,
                        )
                    }
                }

                if (postsReelsEnabled && socialRefreshFailed.value) {
                    // This retry row exists only while posts and reels are enabled and
                    // socialRefreshFailed is true. It receives that flag holder and refreshScope,
                    // so whatever it does to the flag decides whether the row survives the next
                    // rebuild.
                    item(key = "social-refresh-retry") {
                        DiscoverySocialRefreshItem(
                            editorialRepository,
                            postsReelsEnabled,
                            refreshScope,
                            socialRefreshFailed,
                        )
                    }
                }

                if (postsReelsEnabled &&
                    (contentTab.value == DiscoveryContentTab.ALL ||
                        contentTab.value == DiscoveryContentTab.POSTS)
                ) {
                    item(key = "social-posts-and-reels") {
                        // The social posts and reels row shows on the ALL and POSTS tabs. On POSTS
                        // it is the last row, because the block below is skipped entirely for that
                        // tab and no editorial footer is added.
                        DiscoveryEditorialSocialItem(
                            editorialRepository,
                            onEditorialShort,
                            contentTab,
                        )
                    }
                }

                if (contentTab.value != DiscoveryContentTab.POSTS) {
                    if (usersVisible) {
                        // This returns from the whole content lambda, not just this branch. With
                        // the user browser visible, no editorial, personal, trend or footer rows
                        // are added on any tab.
                        return@LazyColumn
                    }

                    // Comparison windows and playlist category windows share the same gate:
                    // editorial must be on and the tab must be ALL or PLAYLISTS. Any other
                    // non-POSTS tab skips both rows but still reaches the personal and trend rows.
                    if (editorialEnabled &&
                        (contentTab.value == DiscoveryContentTab.ALL ||
                            contentTab.value == DiscoveryContentTab.PLAYLISTS)
                    ) {
                        item(key = "comparison-windows") {
                            // Only this row receives connectionRecoveryRevision and the
                            // comparisonRefresh counter holder alongside the repository and tab.
                            DiscoveryComparisonItem(
                                editorialRepository,
                                onEditorialContent,
                                contentTab,
                                connectionRecoveryRevision,
                                comparisonRefresh,
                            )
                        }
                    }

                    if (editorialEnabled &&
                        (contentTab.value == DiscoveryContentTab.ALL ||
                            contentTab.value == DiscoveryContentTab.PLAYLISTS)
                    ) {
                        item(key = "playlist-category-windows") {
                            // Category selections leave through onPlaylistCategory. The row also
                            // gets the tab holder, so it can see or change which tab is active.
                            DiscoveryPlaylistCategoryItem(
                                editorialRepository,
                                onPlaylistCategory,
                                contentTab,
                            )
                        }
                    }

                    // Create-your-playlist needs no editorial switch, only the ALL or PLAYLISTS
                    // tab. It gets both sign-in and create callbacks, so the same row serves
                    // signed-in and signed-out users.
                    if (contentTab.value == DiscoveryContentTab.ALL ||
                        contentTab.value == DiscoveryContentTab.PLAYLISTS
                    ) {
                        item(key = "create-your-playlist") {
                            PlaylistCreationItem(
                                state,
                                onCreatePlaylist,
                                onSignIn,
                                playlistTab,
                                contentTab,
                            )
                        }
                    }

                    // Latest public playlists appear only on ALL, never on PLAYLISTS, and only
                    // when the feed holds at least one. An empty list adds no row at all.
                    if (contentTab.value == DiscoveryContentTab.ALL &&
                        !state.feed.latestPublicPlaylists.isEmpty()
                    ) {
                        item(key = "latest-user-playlists") {
                            LatestPublicPlaylistsItem(
                                state,
                                onOpenPlaylist,
                                onEditorialProfile,
                            )
                        }
                    }

                    // Sign-in splits the core rows. Signed-in users get recent details, personal
                    // featured, the more-discovery toggle and, when expanded, playlists and the
                    // bridge window. Signed-out users get a single locked personal row instead.
                    if (state.isAuthenticated) {
                        // A recorded recent_details error keeps the row even when the feed list is
                        // empty. That way the error state in sectionErrors still has a row to
                        // reach instead of the section simply disappearing.
                        if (!state.feed.recentDetails.isEmpty() ||
                            state.sectionErrors.containsKey("recent_details")
                        ) {
                            item(key = "recent-details") {
                                RecentDetailsSectionItem(
                                    onAllRecommendations,
                                    state,
                                    viewModel,
                                    onOpenContent,
                                    whyItem,
                                )
                            }
                        }

                        // Each beforeCore call receives the key of the core item added right after
                        // it, plus the editorial plan and every editorial and discovery callback.
                        // Anything it emits therefore lands directly above that core row. The
                        // calls in this file differ only in that key.
                        beforeCore(
                            self = this,
                            plan = editorialPlan,
                            storyAnchor = storyAnchor,
                            onEditorialEpisode = onEditorialContent,
                            onOpenPlaylist = onOpenPlaylist,
                            onOpenTitle = onEditorialTitle,
                            onOpenShort = onEditorialShort,
                            onBrowsePlaylist = onEditorialPlaylistBrowse,
                            onBrowseContext = onEditorialBrowse,
                            onEditorialProfile = onEditorialProfile,
                            onOpenReview = onEditorialReview,
                            sections = editorialSections,
                            repository = editorialRepository,
                            spotlightAnchor = spotlightAnchor,
                            freshAllowed = freshAllowed,
                            freshMovieItems = freshMovieItems,
                            listState = listState,
                            state = state,
                            viewModel = viewModel,
                            onAllRecommendations = onAllRecommendations,
                            mosaicVisibleCount = mosaicVisibleCount,
                            onOpenContent = onOpenContent,
                            whyItem = whyItem,
                            freshSeriesItems = freshSeriesItems,
                            key = "personal-featured",
                        )
                        item(key = "personal-featured") {
                            // Personal featured is the only row that receives
                            // onAllDnaRecommendations.
                            DiscoveryFeedItem(
                                state,
                                onAllRecommendations,
                                viewModel,
                                onOpenContent,
                                onAllDnaRecommendations,
                                whyItem,
                            ).run { invoke() }
                        }
                        // This call anchors slots for the more-discovery toggle, so editorial
                        // content planned there sits between personal featured and the toggle.
                        beforeCore(
                            self = this,
                            plan = editorialPlan,
                            storyAnchor = storyAnchor,
                            onEditorialEpisode = onEditorialContent,
                            onOpenPlaylist = onOpenPlaylist,
                            onOpenTitle = onEditorialTitle,
                            onOpenShort = onEditorialShort,
                            onBrowsePlaylist = onEditorialPlaylistBrowse,
                            onBrowseContext = onEditorialBrowse,
                            onEditorialProfile = onEditorialProfile,
                            onOpenReview = onEditorialReview,
                            sections = editorialSections,
                            repository = editorialRepository,
                            spotlightAnchor = spotlightAnchor,
                            freshAllowed = freshAllowed,
                            freshMovieItems = freshMovieItems,
                            listState = listState,
                            state = state,
                            viewModel = viewModel,
                            onAllRecommendations = onAllRecommendations,
                            mosaicVisibleCount = mosaicVisibleCount,
                            onOpenContent = onOpenContent,
                            whyItem = whyItem,
                            freshSeriesItems = freshSeriesItems,
                            key = "more-discovery-toggle",
                        )
                        item(key = "more-discovery-toggle") {
                            // The toggle receives intelligenceExpanded and can flip it. The if
                            // below reads the same flag, so the playlists and bridge rows appear
                            // or vanish when it changes.
                            TextButton(
                                onClick = { intelligenceExpanded.value = !intelligenceExpanded.value },
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                            ) {
                                IntelligenceToggleContent(intelligenceExpanded).run { invoke() }
                            }
                        }
                        // The expanded flag gates two groups. One is playlists and the bridge
                        // window here; the other is the similar-users and fresh rows after the
                        // trend selector, which also require sign-in.
                        if (intelligenceExpanded.value) {
                            beforeCore(
                                self = this,
                                plan = editorialPlan,
                                storyAnchor = storyAnchor,
                                onEditorialEpisode = onEditorialContent,
                                onOpenPlaylist = onOpenPlaylist,
                                onOpenTitle = onEditorialTitle,
                                onOpenShort = onEditorialShort,
                                onBrowsePlaylist = onEditorialPlaylistBrowse,
                                onBrowseContext = onEditorialBrowse,
                                onEditorialProfile = onEditorialProfile,
                                onOpenReview = onEditorialReview,
                                sections = editorialSections,
                                repository = editorialRepository,
                                spotlightAnchor = spotlightAnchor,
                                freshAllowed = freshAllowed,
                                freshMovieItems = freshMovieItems,
                                listState = listState,
                                state = state,
                                viewModel = viewModel,
                                onAllRecommendations = onAllRecommendations,
                                mosaicVisibleCount = mosaicVisibleCount,
                                onOpenContent = onOpenContent,
                                whyItem = whyItem,
                                freshSeriesItems = freshSeriesItems,
                                key = "playlists",
                            )
                            item(key = "playlists") {
                                // The playlists row opens items through onOpenPlaylist and reads
                                // the view model directly. It shows only when the user is signed
                                // in and the section is expanded.
                                PublicUserPlaylistCarousel(
                                    "پلی\u200cلیست\u200cهای هم\u200cسلیقه\u200cها",
                                    state.feed.similarTastePlaylists + state.feed.trendingPlaylists,
                                    onOpenPlaylist,
                                )
                            }
                            beforeCore(
                                self = this,
                                plan = editorialPlan,
                                storyAnchor = storyAnchor,
                                onEditorialEpisode = onEditorialContent,
                                onOpenPlaylist = onOpenPlaylist,
                                onOpenTitle = onEditorialTitle,
                                onOpenShort = onEditorialShort,
                                onBrowsePlaylist = onEditorialPlaylistBrowse,
                                onBrowseContext = onEditorialBrowse,
                                onEditorialProfile = onEditorialProfile,
                                onOpenReview = onEditorialReview,
                                sections = editorialSections,
                                repository = editorialRepository,
                                spotlightAnchor = spotlightAnchor,
                                freshAllowed = freshAllowed,
                                freshMovieItems = freshMovieItems,
                                listState = listState,
                                state = state,
                                viewModel = viewModel,
                                onAllRecommendations = onAllRecommendations,
                                mosaicVisibleCount = mosaicVisibleCount,
                                onOpenContent = onOpenContent,
                                whyItem = whyItem,
                                freshSeriesItems = freshSeriesItems,
                                key = "bridge-window",
                            )
                            item(key = "bridge-window") {
                                // The bridge window is the last row of the expanded signed-in
                                // group. It shares onAllRecommendations, onOpenContent and whyItem
                                // with the other recommendation rows.
                                val bridge = state.feed.bridgeRecommendations.map { it.item }
                                if (bridge.isNotEmpty() || state.sectionErrors.containsKey("bridge_recommendations")) {
                                    CatalogSectionHeader(
                                        "پل سلیقه\u200cای",
                                        "یک قدم بیرون از سلیقهٔ همیشگی",
                                        onSeeAll = { onAllRecommendations("bridge_recommendations", "all") },
                                    )
                                    if (state.sectionErrors.containsKey("bridge_recommendations")) {
                                        SectionReloadButton(onClick = { viewModel.reloadSection("bridge_recommendations") })
                                    }
                                    LazyRow(
                                        contentPadding = PaddingValues(horizontal = 16.dp),
                                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                                    ) {
                                        items(bridge.size, key = { bridge[it].content.contentKey }) { index ->
                                            WindowItemsRowItemContent(bridge, state, viewModel, onOpenContent) { whyItem.value = it }
                                                .run { invoke(index) }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // On the signed-out path there is a single slot anchor and the locked row.
                        // Slots planned for personal-featured or the toggle are not anchored here.
                        beforeCore(
                            self = this,
                            plan = editorialPlan,
                            storyAnchor = storyAnchor,
                            onEditorialEpisode = onEditorialContent,
                            onOpenPlaylist = onOpenPlaylist,
                            onOpenTitle = onEditorialTitle,
                            onOpenShort = onEditorialShort,
                            onBrowsePlaylist = onEditorialPlaylistBrowse,
                            onBrowseContext = onEditorialBrowse,
                            onEditorialProfile = onEditorialProfile,
                            onOpenReview = onEditorialReview,
                            sections = editorialSections,
                            repository = editorialRepository,
                            spotlightAnchor = spotlightAnchor,
                            freshAllowed = freshAllowed,
                            freshMovieItems = freshMovieItems,
                            listState = listState,
                            state = state,
                            viewModel = viewModel,
                            onAllRecommendations = onAllRecommendations,
                            mosaicVisibleCount = mosaicVisibleCount,
                            onOpenContent = onOpenContent,
                            whyItem = whyItem,
                            freshSeriesItems = freshSeriesItems,
                            key = "personal-locked",
                        )
                        item(key = "personal-locked") {
                            // The locked personal row needs only onSignIn.
                            LockedDiscoverySection("پیشنهادهای شخصی تو", onSignIn)
                        }
                    }

                    // The trend selector is added in both sign-in states, on any tab other than
                    // POSTS, whenever the user browser is hidden.
                    beforeCore(
                        self = this,
                        plan = editorialPlan,
                        storyAnchor = storyAnchor,
                        onEditorialEpisode = onEditorialContent,
                        onOpenPlaylist = onOpenPlaylist,
                        onOpenTitle = onEditorialTitle,
                        onOpenShort = onEditorialShort,
                        onBrowsePlaylist = onEditorialPlaylistBrowse,
                        onBrowseContext = onEditorialBrowse,
                        onEditorialProfile = onEditorialProfile,
                        onOpenReview = onEditorialReview,
                        sections = editorialSections,
                        repository = editorialRepository,
                        spotlightAnchor = spotlightAnchor,
                        freshAllowed = freshAllowed,
                        freshMovieItems = freshMovieItems,
                        listState = listState,
                        state = state,
                        viewModel = viewModel,
                        onAllRecommendations = onAllRecommendations,
                        mosaicVisibleCount = mosaicVisibleCount,
                        onOpenContent = onOpenContent,
                        whyItem = whyItem,
                        freshSeriesItems = freshSeriesItems,
                        key = "trend-selector",
                    )
                    item(key = "trend-selector") {
                        // The trend selector is the only row given optionScope. It also gets
                        // contentTab and onSignIn, so it can react to the tab and offer sign-in
                        // itself.
                        TrendsSectionItem(
                            state,
                            viewModel,
                            onSignIn,
                            onOpenContent,
                            contentTab,
                            optionScope,
                            whyItem,
                        )
                    }
                    // Sign-in and the expanded flag are both required. With authenticated true but
                    // expanded false, the else branch runs and the more-locked row appears, just
                    // as it does for a signed-out user.
                    if (state.isAuthenticated &&
                        intelligenceExpanded.value
                    ) {
                        beforeCore(
                            self = this,
                            plan = editorialPlan,
                            storyAnchor = storyAnchor,
                            onEditorialEpisode = onEditorialContent,
                            onOpenPlaylist = onOpenPlaylist,
                            onOpenTitle = onEditorialTitle,
                            onOpenShort = onEditorialShort,
                            onBrowsePlaylist = onEditorialPlaylistBrowse,
                            onBrowseContext = onEditorialBrowse,
                            onEditorialProfile = onEditorialProfile,
                            onOpenReview = onEditorialReview,
                            sections = editorialSections,
                            repository = editorialRepository,
                            spotlightAnchor = spotlightAnchor,
                            freshAllowed = freshAllowed,
                            freshMovieItems = freshMovieItems,
                            listState = listState,
                            state = state,
                            viewModel = viewModel,
                            onAllRecommendations = onAllRecommendations,
                            mosaicVisibleCount = mosaicVisibleCount,
                            onOpenContent = onOpenContent,
                            whyItem = whyItem,
                            freshSeriesItems = freshSeriesItems,
                            key = "similar-users-compact",
                        )
                        item(key = "similar-users-compact") {
                            // Similar users is the first row of the signed-in, expanded group
                            // after the trend selector.
                            SimilarUsersTrendItem(
                                state,
                                viewModel,
                                onAllRecommendations,
                                onOpenContent,
                                whyItem,
                            )
                        }
                        // This call anchors slots under the discovery-mosaic key. What follows
                        // directly depends on the anchors. With both anchors null, the fresh movie
                        // and series rows come next. Otherwise the editorial tail comes next.
                        beforeCore(
                            self = this,
                            plan = editorialPlan,
                            storyAnchor = storyAnchor,
                            onEditorialEpisode = onEditorialContent,
                            onOpenPlaylist = onOpenPlaylist,
                            onOpenTitle = onEditorialTitle,
                            onOpenShort = onEditorialShort,
                            onBrowsePlaylist = onEditorialPlaylistBrowse,
                            onBrowseContext = onEditorialBrowse,
                            onEditorialProfile = onEditorialProfile,
                            onOpenReview = onEditorialReview,
                            sections = editorialSections,
                            repository = editorialRepository,
                            spotlightAnchor = spotlightAnchor,
                            freshAllowed = freshAllowed,
                            freshMovieItems = freshMovieItems,
                            listState = listState,
                            state = state,
                            viewModel = viewModel,
                            onAllRecommendations = onAllRecommendations,
                            mosaicVisibleCount = mosaicVisibleCount,
                            onOpenContent = onOpenContent,
                            whyItem = whyItem,
                            freshSeriesItems = freshSeriesItems,
                            key = "discovery-mosaic",
                        )
                        // Fresh rows are added here only when neither storyAnchor nor
                        // spotlightAnchor is set. With either anchor present they are skipped at
                        // this point, even though freshAllowed and both fresh lists are still
                        // passed into every beforeCore and discoveryEditorial call.
                        if (storyAnchor == null && spotlightAnchor == null) {
                            // The movies call also receives listState and mosaicVisibleCount,
                            // which the series call does not. Any scroll- or count-driven
                            // behaviour therefore belongs to the movie rows.
                            freshMovies(
                                self = this,
                                freshAllowed = freshAllowed,
                                movies = freshMovieItems,
                                listState = listState,
                                state = state,
                                viewModel = viewModel,
                                onAllRecommendations = onAllRecommendations,
                                mosaicVisibleCount = mosaicVisibleCount,
                                onOpenContent = onOpenContent,
                                whyItem = whyItem,
                            )
                            // Series follow movies and receive freshSeriesItems together with the
                            // same freshAllowed flag.
                            freshSeries(
                                self = this,
                                freshAllowed = freshAllowed,
                                series = freshSeriesItems,
                                onAllRecommendations = onAllRecommendations,
                                state = state,
                                viewModel = viewModel,
                                onOpenContent = onOpenContent,
                                whyItem = whyItem,
                            )
                        }
                    } else {
                        beforeCore(
                            self = this,
                            plan = editorialPlan,
                            storyAnchor = storyAnchor,
                            onEditorialEpisode = onEditorialContent,
                            onOpenPlaylist = onOpenPlaylist,
                            onOpenTitle = onEditorialTitle,
                            onOpenShort = onEditorialShort,
                            onBrowsePlaylist = onEditorialPlaylistBrowse,
                            onBrowseContext = onEditorialBrowse,
                            onEditorialProfile = onEditorialProfile,
                            onOpenReview = onEditorialReview,
                            sections = editorialSections,
                            repository = editorialRepository,
                            spotlightAnchor = spotlightAnchor,
                            freshAllowed = freshAllowed,
                            freshMovieItems = freshMovieItems,
                            listState = listState,
                            state = state,
                            viewModel = viewModel,
                            onAllRecommendations = onAllRecommendations,
                            mosaicVisibleCount = mosaicVisibleCount,
                            onOpenContent = onOpenContent,
                            whyItem = whyItem,
                            freshSeriesItems = freshSeriesItems,
                            key = "more-locked",
                        )
                        item(key = "more-locked") {
                            // This locked row covers both signed-out users and signed-in users
                            // with a collapsed section. Its own beforeCore call keeps slots
                            // planned for more-locked directly above it.
                            LockedTrendsItem(onSignIn)
                        }
                    }

                    // After all core rows, discoveryEditorial emits the plan's tail slots, so
                    // editorial content with no core anchor ends up at the bottom. It runs on
                    // every non-POSTS tab once the user browser is hidden.
                    discoveryEditorial(
                        self = this,
                        storyAnchor = storyAnchor,
                        onEditorialEpisode = onEditorialContent,
                        onOpenPlaylist = onOpenPlaylist,
                        onOpenTitle = onEditorialTitle,
                        onOpenShort = onEditorialShort,
                        onBrowsePlaylist = onEditorialPlaylistBrowse,
                        onBrowseContext = onEditorialBrowse,
                        onEditorialProfile = onEditorialProfile,
                        onOpenReview = onEditorialReview,
                        sections = editorialSections,
                        repository = editorialRepository,
                        spotlightAnchor = spotlightAnchor,
                        freshAllowed = freshAllowed,
                        freshMovieItems = freshMovieItems,
                        listState = listState,
                        state = state,
                        viewModel = viewModel,
                        onAllRecommendations = onAllRecommendations,
                        mosaicVisibleCount = mosaicVisibleCount,
                        onOpenContent = onOpenContent,
                        whyItem = whyItem,
                        freshSeriesItems = freshSeriesItems,
                        slots = editorialPlan.tail,
                    )
                    // Footer choice works as follows. A failed load with editorial on shows only
                    // the retry row. Otherwise the load-more row needs editorial on and another
                    // page. For example, enabled true, failed false and hasMore false returns with
                    // no footer. Enabled false with failed true also returns, because the failure
                    // only counts when editorial is on.
                    if (editorialEnabled && editorialLoadFailed) {
                        item(key = "editorial-retry") {
                            EditorialReloadItem(onEditorialRefresh)(this)
                        }
                    } else {
                        if (!editorialEnabled || !editorialHasMore) {
                            // This is the last step of the lambda, so returning here only skips
                            // the load-more row and drops nothing else.
                            return@LazyColumn
                        }
                        item(key = "editorial_more") {
                            // The row receives the loading flag alongside onEditorialMore, so one
                            // row covers both the idle and the in-progress states.
                            EditorialMoreItem(editorialLoadingMore, onEditorialMore)(this)
                        }
                    }
                }
            },
        )
    }
}

/*
 * Places editorial sections among the discovery rows. beforeCore adds the sections the insertion
 * plan puts before one core row (named by its key); discoveryEditorial adds a list of sections,
 * each drawn by EditorialSectionCards, and puts the fresh movies after the story anchor and the
 * fresh series after the spotlight anchor. freshMovies shows the new movies as a mosaic and
 * freshSeries the new series as a card row, both only while fresh items are allowed.
 */
internal fun beforeCore(
    self: LazyListScope,
    plan: EditorialInsertionPlan,
    storyAnchor: String?,
    onEditorialEpisode: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    onOpenShort: (String) -> Unit,
    onBrowsePlaylist: (String) -> Unit,
    onBrowseContext: (String) -> Unit,
    onEditorialProfile: (String) -> Unit,
    onOpenReview: (String) -> Unit,
    sections: List<EditorialSection>,
    repository: EditorialRepository?,
    spotlightAnchor: String?,
    freshAllowed: Boolean,
    freshMovieItems: List<DiscoveryItem>,
    listState: LazyListState,
    state: DiscoveryUiState,
    viewModel: DiscoveryViewModel,
    onAllRecommendations: (String, String) -> Unit,
    mosaicVisibleCount: MutableIntState,
    onOpenContent: (ContentReference) -> Unit,
    whyItem: MutableState<DiscoveryItem?>,
    freshSeriesItems: List<DiscoveryItem>,
    key: String,
) = discoveryEditorial(
    self, storyAnchor, onEditorialEpisode, onOpenPlaylist, onOpenTitle, onOpenShort, onBrowsePlaylist,
    onBrowseContext, onEditorialProfile, onOpenReview, sections, repository, spotlightAnchor, freshAllowed,
    freshMovieItems, listState, state, viewModel, onAllRecommendations, mosaicVisibleCount, onOpenContent,
    whyItem, freshSeriesItems, slots = plan.before[key].orEmpty(),
)

internal fun discoveryEditorial(
    self: LazyListScope,
    storyAnchor: String?,
    onEditorialEpisode: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    onOpenShort: (String) -> Unit,
    onBrowsePlaylist: (String) -> Unit,
    onBrowseContext: (String) -> Unit,
    onEditorialProfile: (String) -> Unit,
    onOpenReview: (String) -> Unit,
    sections: List<EditorialSection>,
    repository: EditorialRepository?,
    spotlightAnchor: String?,
    freshAllowed: Boolean,
    freshMovieItems: List<DiscoveryItem>,
    listState: LazyListState,
    state: DiscoveryUiState,
    viewModel: DiscoveryViewModel,
    onAllRecommendations: (String, String) -> Unit,
    mosaicVisibleCount: MutableIntState,
    onOpenContent: (ContentReference) -> Unit,
    whyItem: MutableState<DiscoveryItem?>,
    freshSeriesItems: List<DiscoveryItem>,
    slots: List<EditorialSection>,
) {
    slots.forEach { section ->
        // Playlist sections browse as playlists, every other kind as its own context.
        self.editorialSlots(
            listOf(section),
            onContent = onEditorialEpisode,
            onPlaylist = onOpenPlaylist,
            onTitle = onOpenTitle,
            onShort = onOpenShort,
            onBrowse = if (section.kind == "PLAYLIST") onBrowsePlaylist else onBrowseContext,
            onSocialProfile = onEditorialProfile,
            onSocialReview = onOpenReview,
            playlistSources = sections,
            playlistRepository = repository,
        )
        if (section.uid == storyAnchor) {
            freshMovies(self, freshAllowed, freshMovieItems, listState, state, viewModel, onAllRecommendations, mosaicVisibleCount, onOpenContent, whyItem)
        }
        if (section.uid == spotlightAnchor) {
            freshSeries(self, freshAllowed, freshSeriesItems, onAllRecommendations, state, viewModel, onOpenContent, whyItem)
        }
    }
}

internal fun freshMovies(
    self: LazyListScope,
    freshAllowed: Boolean,
    movies: List<DiscoveryItem>,
    listState: LazyListState,
    state: DiscoveryUiState,
    viewModel: DiscoveryViewModel,
    onAllRecommendations: (String, String) -> Unit,
    mosaicVisibleCount: MutableIntState,
    onOpenContent: (ContentReference) -> Unit,
    whyItem: MutableState<DiscoveryItem?>,
) {
    if (!freshAllowed || movies.isEmpty()) return
    self.item(key = "fresh-movies-header") {
        CatalogSectionHeader("فیلم\u200cهای تازه برای کشف", "ترکیبی از آشنا و ناآشنا", onSeeAll = { onAllRecommendations("discovery_recommendations", "movie") })
    }
    self.discoveryMosaic(
        items = movies,
        visibleCount = mosaicVisibleCount.intValue,
        callbacks = { item -> discoveryCallbacks(item, viewModel, onOpenContent) { whyItem.value = it } },
        onChangeVisibleCount = { mosaicVisibleCount.intValue = it },
        listState = listState,
    )
}

internal fun freshSeries(
    self: LazyListScope,
    freshAllowed: Boolean,
    series: List<DiscoveryItem>,
    onAllRecommendations: (String, String) -> Unit,
    state: DiscoveryUiState,
    viewModel: DiscoveryViewModel,
    onOpenContent: (ContentReference) -> Unit,
    whyItem: MutableState<DiscoveryItem?>,
) {
    if (!freshAllowed || series.isEmpty()) return
    self.item(key = "fresh-series") {
        CatalogSectionHeader("سریال\u200cهای تازه برای کشف", null, onSeeAll = { onAllRecommendations("discovery_recommendations", "series") })
        DiscoveryItemsRow(series, state, viewModel, onOpenContent) { whyItem.value = it }
    }
}
