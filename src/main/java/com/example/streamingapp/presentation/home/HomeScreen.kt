/*
 * Renders the Home feed as one lazy list whose layout depends on the view model's section state.
 * In the loading, error and empty states, a list is still shown when editorial sections, a hero, a
 * hero failure or a shortcut row exist. Otherwise these states fall back to a skeleton, a message
 * with retry, or a notice. In the success state, shelf rows, user-saved sliders and an optional
 * discovery teaser each act as anchors, and an editorial insertion plan built from their ids
 * decides which editorial slots go before each anchor. Every list variant opens with the same hero
 * slot and shares one list state, so a hero that arrives late can be scrolled into view.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TravelExplore
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.example.streamingapp.R
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialInsertionPlan
import com.example.streamingapp.data.editorial.EditorialSection
import com.example.streamingapp.data.editorial.editorialInsertionPlan
import com.example.streamingapp.data.editorial.protectedEditorialCoreCount
import com.example.streamingapp.data.home.HomeHeroItem
import com.example.streamingapp.domain.discovery.DiscoveryFeatureConfig
import com.example.streamingapp.domain.model.DisplayStyle
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.HomeSectionType
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.model.SavedCatalogSlider
import com.example.streamingapp.domain.model.SmartPlaylist
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.components.CinematicImageCta
import com.example.streamingapp.presentation.editorial.editorialSlots
import com.example.streamingapp.presentation.telemetry.RecommendationImpressionTracker
import com.example.streamingapp.presentation.theme.CinematicBackground

/**
 * Picks one of four layouts from the collected section state and forwards the caller's callbacks
 * to rows, slots and buttons without calling most of them itself. Nullable callbacks switch
 * features off: a null onShortcut removes the shortcut row, and a null onDiscoveryClick removes
 * the discovery teaser.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onMovieClick: (RecommendationItem) -> Unit,
    onPlay: (RecommendationItem) -> Unit,
    onPlaylistClick: (String) -> Unit = {},
    onDiscoveryClick: (() -> Unit)? = null,
    onBlogClick: (() -> Unit)? = null,
    onDictionaryClick: (() -> Unit)? = null,
    onExtraClick: (() -> Unit)? = null,
    customSliders: List<SavedCatalogSlider> = emptyList(),
    onCustomMovieClick: (Movie) -> Unit = {},
    onRemoveCustomSlider: (String) -> Unit = {},
    discoveryConfig: DiscoveryFeatureConfig = DiscoveryFeatureConfig.Default,
    onResumeRefresh: () -> Unit = {},
    // Editorial sections interleaved with the Home rows.
    editorialSections: List<EditorialSection> = emptyList(),
    onEditorialContent: (String) -> Unit = {},
    onEditorialPlaylist: (String) -> Unit = {},
    onEditorialTitle: (String) -> Unit = {},
    onEditorialShort: (String) -> Unit = {},
    onEditorialBrowse: (String) -> Unit = {},
    // Loading of the next editorial batch; the button shows only while more is available.
    editorialHasMore: Boolean = false,
    editorialLoadingMore: Boolean = false,
    onEditorialMore: () -> Unit = {},
    // Routes for creator/review editorial items.
    onEditorialProfile: (String) -> Unit = {},
    onEditorialReview: (String) -> Unit = {},
    onSeeAll: (com.example.streamingapp.domain.model.HomeSection) -> Unit = {},
    onShortcut: ((HomeShortcut) -> Unit)? = null,
    showPersonalization: Boolean = true,
    heroUi: HomeHeroUi = HomeHeroUi(),
    onHeroRetry: () -> Unit = {},
    onHeroPlay: (String) -> Unit = {},
) {
    // Collected only while the lifecycle is at least started; this state chooses the branch drawn
    // below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // A map read per row by that row's anchor id; a missing entry gives the row a null rail page.
    val railPages by viewModel.railPages.collectAsStateWithLifecycle()
    // The shortcut row counts as content in every branch test below, so passing onShortcut alone
    // is enough to keep a list on screen.
    val hasShortcutRow = onShortcut != null
    // The one remembered state is handed to each list branch, so the hero check below reads
    // whichever list is currently shown.
    val listState = rememberLazyListState()
    // When the hero appears while the list rests at the top (or only the
    // shortcut row leads it), scroll back so the hero is visible.
    val heroDisplay = remember(heroUi.item) { heroUi.item?.let(::homeHeroForDisplay) }
    // Recomputed only when heroUi.item changes; a null item gives no hero to display.
    val hasHeroItem = heroDisplay != null
    // Seeded with the hero presence at first composition, so a hero already present on entry never
    // counts as newly arrived.
    val hadHero = remember { mutableStateOf(hasHeroItem) }
    // Runs each time hero presence flips, and only a change from absent to present can scroll.
    // Nothing happens while a scroll is in progress. The list must rest at index 0 or 1 with zero
    // offset. For example, firstVisibleItemIndex 3 or an offset of 40 returns early, while index 0
    // with offset 0 requests item 0.
    LaunchedEffect(hasHeroItem) {
        val arrived = hasHeroItem && !hadHero.value
        hadHero.value = hasHeroItem
        if (!arrived || listState.isScrollInProgress) return@LaunchedEffect
        if (listState.firstVisibleItemIndex > 1 ||
            listState.firstVisibleItemScrollOffset != 0
        ) return@LaunchedEffect
        // At the very top, requesting item 0 keeps the head of the list, now the hero, in view.
        if (listState.firstVisibleItemIndex == 0) {
            listState.requestScrollToItem(0)
        } else {
            // At index 1, the scroll happens only when the shortcut row leads the visible items,
            // the case where the hero has appeared just above it. Any other row at index 1 keeps
            // its place.
            val leadingCard = listState.layoutInfo.visibleItemsInfo.firstOrNull()
            if (leadingCard?.key == "home-shortcuts") {
                listState.requestScrollToItem(0)
            }
        }
    }
    // Every branch below draws inside this background, including the success branch when it has
    // nothing to draw.
    CinematicBackground {
    // Editorial slots planned before the given anchor row.
    fun beforeCore(
        scope: LazyListScope,
        plan: EditorialInsertionPlan,
        onEditorialContent: (String) -> Unit,
        onEditorialPlaylist: (String) -> Unit,
        onEditorialTitle: (String) -> Unit,
        onEditorialShort: (String) -> Unit,
        onEditorialBrowse: (String) -> Unit,
        onEditorialProfile: (String) -> Unit,
        onEditorialReview: (String) -> Unit,
        anchorId: String,
    ) {
        // An anchor the plan does not mention yields an empty slot list, so its row simply gets no
        // editorial content before it. The explicit scope lets this helper add items to whichever
        // LazyColumn is being built.
        scope.editorialSlots(
            plan.before[anchorId].orEmpty(),
            onEditorialContent,
            onEditorialPlaylist,
            onEditorialTitle,
            onEditorialShort,
            onEditorialBrowse,
            onEditorialProfile,
            onEditorialReview,
        )
    }
    when (val screenState = state) {
        is HomeSectionsState.Loading -> {
            // The full skeleton shows only while nothing else can be shown yet.
            val editorialReady = editorialSections.isNotEmpty()
            // Any one of these four sources is enough to show the list. A hero failure counts too,
            // so its retry button stays reachable while the sections load.
            if (editorialReady || hasShortcutRow || heroUi.item != null || heroUi.failed) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 80.dp),
                ) {
                    // The hero slot comes first in every branch, which the hero scroll check
                    // relies on when it inspects index 0 and index 1.
                    homeHeroSlot(
                        this, heroDisplay, heroUi, onShortcut, onEditorialTitle,
                        onHeroPlay, onPlaylistClick, onHeroRetry,
                        showPersonalization = showPersonalization,
                    )
                    // The editorial: prefix keeps these keys apart from fixed keys such as
                    // home-shortcuts. Two sections with the same uid would give duplicate keys,
                    // which lazy lists reject at runtime.
                    // One item per section, keyed "editorial:" + uid, drawn by EditorialSectionCards.
                    editorialSlots(
                        editorialSections,
                        onEditorialContent,
                        onEditorialPlaylist,
                        onEditorialTitle,
                        onEditorialShort,
                        onEditorialBrowse,
                        onEditorialProfile,
                        onEditorialReview,
                    )
                    activitySections(this)
                    if (editorialHasMore) {
                        // Added only while editorialHasMore is true. The loading flag is passed
                        // through so the button can reflect a batch that is in flight.
                        item(key = "editorial_more") {
                            EditorialMoreButton(editorialLoadingMore, onEditorialMore)(this)
                        }
                    }
                    // The rails are still loading below the content already shown.
                    item(key = "home-rails-loading") {
                        Box(
                            Modifier.fillMaxWidth().padding(24.dp),
                            Alignment.Center,
                        ) {
                            CircularProgressIndicator()
                        }
                    }
                }
            } else HomeSkeleton()
        }
        is HomeSectionsState.Error -> {
            // Same test as the loading branch: when anything else can be shown, a failed section
            // load becomes a warning item inside the list instead of a full-screen error.
            val canUseEditorialFailureState =
                editorialSections.isNotEmpty() ||
                    hasShortcutRow ||
                    heroUi.item != null ||
                    heroUi.failed
            if (canUseEditorialFailureState) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 80.dp),
                ) {
                    homeHeroSlot(
                        this, heroDisplay, heroUi, onShortcut, onEditorialTitle,
                        onHeroPlay, onPlaylistClick, onHeroRetry,
                        showPersonalization = showPersonalization,
                    )
                    // Placed right after the hero slot so the warning sits above the editorial
                    // content. It receives the error state and the view model directly.
                    item(key = "home_partial_warning") {
                        homePartialWarningSlot(screenState, viewModel)
                    }
                    // One item per section, keyed "editorial:" + uid, drawn by EditorialSectionCards.
                    editorialSlots(
                        editorialSections,
                        onEditorialContent,
                        onEditorialPlaylist,
                        onEditorialTitle,
                        onEditorialShort,
                        onEditorialBrowse,
                        onEditorialProfile,
                        onEditorialReview,
                    )
                    activitySections(this)
                    if (editorialHasMore) {
                        item(key = "editorial_more") {
                            EditorialMoreButton(editorialLoadingMore, onEditorialMore)(this)
                        }
                    }
                }
            } else {
                // Reached only when nothing at all can be listed. The button forces a fresh
                // section load through the view model.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        "خطا در بارگذاری",
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        screenState.message,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 32.dp),
                    )
                    Spacer(Modifier.height(16.dp))
                    Button(onClick = { viewModel.loadSections(force = true) }) {
                        Text("تلاش مجدد")
                    }
                }
            }
        }
        HomeSectionsState.Empty -> {
            // With editorial content, a hero, a hero failure or shortcuts, the empty state still
            // shows the list. Unlike the loading and error branches, no spinner or warning item is
            // added.
            if (editorialSections.isNotEmpty() || hasShortcutRow || heroUi.item != null || heroUi.failed) {
                LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(bottom = 80.dp),
                ) {
                    homeHeroSlot(
                        this, heroDisplay, heroUi, onShortcut, onEditorialTitle,
                        onHeroPlay, onPlaylistClick, onHeroRetry,
                        showPersonalization = showPersonalization,
                    )
                    // One item per section, keyed "editorial:" + uid, drawn by EditorialSectionCards.
                    editorialSlots(
                        editorialSections,
                        onEditorialContent,
                        onEditorialPlaylist,
                        onEditorialTitle,
                        onEditorialShort,
                        onEditorialBrowse,
                        onEditorialProfile,
                        onEditorialReview,
                    )
                    activitySections(this)
                    if (editorialHasMore) {
                        item(key = "editorial_more") {
                            EditorialMoreButton(editorialLoadingMore, onEditorialMore)(this)
                        }
                    }
                }
            } else {
                // The centred notice fills the screen only when there is nothing else to list.
                Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Text("هنوز محتوایی برای خانه منتشر نشده است.")
                }
            }
        }
        is HomeSectionsState.Success -> {
            // With personalization off, the shelf whose id is for_you is dropped. Keying remember
            // by both inputs refilters only when one of them changes.
            val visibleSections = remember(screenState.sections, showPersonalization) {
                if (showPersonalization) screenState.sections
                else screenState.sections.filter { it.id != "for_you" }
            }
            // User-saved filters that currently have movies to show.
            val presentationContext = screenState.presentationContext
            // Sliders with no movies are left out, so they neither draw a row nor serve as anchors
            // in the editorial plan.
            val customSliderSections = remember(customSliders) {
                customSliders.filter { it.movies.isNotEmpty() }
            }
            // The teaser needs both the config flag and a click handler. The same test guards the
            // teaser item further down, so the plan and the list agree.
            val showDiscoveryHomeTeaser = discoveryConfig.homeTeaserEnabled && onDiscoveryClick != null
            // A new tracker instance is created whenever presentationContext changes. The previous
            // tracker is not reused for the new context.
            val impressionTracker = remember(presentationContext) {
                RecommendationImpressionTracker()
            }
            // Nothing at all to show: no shelves, no editorial, no hero and no
            // shortcut row.
            val nothingAtAll = screenState.sections.isEmpty() &&
                editorialSections.isEmpty() &&
                !hasShortcutRow &&
                heroUi.item == null &&
                !heroUi.failed
            // nothingAtAll checks the unfiltered sections. A list holding only for_you, with
            // personalization off, still counts as something and shows the list. When nothingAtAll
            // is true, this branch draws nothing inside the background.
            if (!nothingAtAll) {
                // Anchor order for the editorial insertion plan: shelves, then
                // user-saved sliders, then the discovery teaser.
                val editorialPlan = remember(
                    visibleSections,
                    customSliderSections,
                    showDiscoveryHomeTeaser,
                    editorialSections,
                ) {
                    // For example, with shelves for_you and trending, one saved slider whose
                    // definition id is 7, and the teaser on, planOrder is for_you, trending,
                    // custom-filter-7, discovery_home_teaser. These are the same ids used as
                    // anchors and item keys below.
                    val planOrder = buildList {
                        visibleSections.forEach { section -> add(section.id) }
                        customSliderSections.forEach { slider ->
                            add("custom-filter-${slider.definition.id}")
                        }
                        if (showDiscoveryHomeTeaser) add("discovery_home_teaser")
                    }
                    // protectedCoreCount is derived from this order and the for_you id. The whole
                    // plan is rebuilt only when one of the four remember keys changes.
                    editorialInsertionPlan(
                        planOrder,
                        editorialSections,
                        protectedCoreCount = protectedEditorialCoreCount(planOrder, "for_you"),
                    )
                }
                // Pulling forces a section reload and then calls onResumeRefresh. The indicator
                // follows isRefreshing from the success state.
                PullToRefreshBox(
                    isRefreshing = screenState.isRefreshing,
                    onRefresh = { viewModel.loadSections(true); onResumeRefresh() },
                    modifier = Modifier.fillMaxSize(),
                ) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(bottom = 80.dp),
                    ) {
                        homeHeroSlot(
                            this, heroDisplay, heroUi, onShortcut, onEditorialTitle,
                            onHeroPlay, onPlaylistClick, onHeroRetry,
                            showPersonalization = showPersonalization,
                        )
                        // Each shelf first emits its planned editorial slots and then its own row,
                        // keyed by section id. Section ids must therefore be unique and distinct
                        // from the other fixed keys in the list.
                        visibleSections.forEach { section ->
                            beforeCore(
                                this, editorialPlan, onEditorialContent, onEditorialPlaylist,
                                onEditorialTitle, onEditorialShort, onEditorialBrowse,
                                onEditorialProfile, onEditorialReview, section.id,
                            )
                            item(key = section.id) {
                                HomeSectionRow(
                                    section = section,
                                    railPage = railPages[section.id],
                                    impressionTracker = impressionTracker,
                                    onMovieClick = onMovieClick,
                                    onPlay = onPlay,
                                    onSeeAll = onSeeAll,
                                    viewModel = viewModel,
                                    presentationContext = screenState.presentationContext,
                                )
                            }
                        }
                        // Saved sliders follow the shelves, matching their position in planOrder.
                        customSliderSections.forEach { slider ->
                            val anchorId = "custom-filter-${slider.definition.id}"
                            beforeCore(
                                this, editorialPlan, onEditorialContent, onEditorialPlaylist,
                                onEditorialTitle, onEditorialShort, onEditorialBrowse,
                                onEditorialProfile, onEditorialReview, anchorId,
                            )
                            item(key = anchorId) {
                                // The row's section id carries the user-filter- prefix from
                                // toHomeSection, while the item key and the rail page lookup use
                                // the custom-filter- anchor id. Clicks are unwrapped to the Movie,
                                // and removal passes the slider's definition id.
                                HomeSectionRow(
                                    section = slider.toHomeSection(),
                                    railPage = railPages[anchorId],
                                    impressionTracker = impressionTracker,
                                    onMovieClick = { onCustomMovieClick(it.movie) },
                                    onPlay = onPlay,
                                    onSeeAll = onSeeAll,
                                    viewModel = viewModel,
                                    presentationContext = screenState.presentationContext,
                                    onRemove = { onRemoveCustomSlider(slider.definition.id) },
                                )
                            }
                        }
                        // Mirrors showDiscoveryHomeTeaser, so the teaser anchor exists in the list
                        // exactly when it exists in the plan. onDiscoveryClick is smart-cast to
                        // non-null inside this block.
                        if (discoveryConfig.homeTeaserEnabled && onDiscoveryClick != null) {
                            beforeCore(
                                this, editorialPlan, onEditorialContent, onEditorialPlaylist,
                                onEditorialTitle, onEditorialShort, onEditorialBrowse,
                                onEditorialProfile, onEditorialReview, "discovery_home_teaser",
                            )
                            item(key = "discovery_home_teaser") {
                                DiscoveryHomeTeaser(onDiscoveryClick, onBlogClick, onDictionaryClick)
                            }
                        }
                        activitySections(this)
                        if (editorialHasMore) {
                            item(key = "editorial_more") {
                                EditorialMoreButton(editorialLoadingMore, onEditorialMore)(this)
                            }
                        }
                    }
                }
            }
        }
    }
    }
}

/** Hero banner, hero retry and shortcut row at the head of the Home list. */
private fun homeHeroSlot(
    scope: LazyListScope,
    hero: HomeHeroItem?,
    heroUi: HomeHeroUi,
    onShortcut: ((HomeShortcut) -> Unit)?,
    onEditorialTitle: (String) -> Unit,
    onHeroPlay: (String) -> Unit,
    onPlaylistClick: (String) -> Unit,
    onHeroRetry: () -> Unit,
    showPersonalization: Boolean,
) {
    // The banner, the retry button and the shortcut row are independent, so a hero and a failure
    // can both show at once. Each has a fixed key, so at most one of each exists per list.
    if (hero != null) {
        scope.item(key = "home-presentation-hero") {
            // A new media reload key recreates the banner.
            key(heroUi.mediaReloadKey) {
                HomeHeroBanner(hero, onEditorialTitle, onHeroPlay, onPlaylistClick = onPlaylistClick)
            }
        }
    }
    // The button only calls onHeroRetry; this slot never changes heroUi itself.
    if (heroUi.failed) {
        scope.item(key = "home-hero-error") {
            TextButton(onClick = onHeroRetry) { Text("تلاش مجدد") }
        }
    }
    if (onShortcut != null) {
        scope.item(key = "home-shortcuts") {
            // Social shortcuts are enabled only when the chat access policy from the composition
            // local allows social use and personalization is on.
            HomeShortcutCards(
                LocalChatAccessPolicy.current.canUseSocial && showPersonalization,
                onShortcut,
            )
        }
    }
}

/** Adapts a user-saved slider to a read-only [HomeSection]. */
internal fun SavedCatalogSlider.toHomeSection(): com.example.streamingapp.domain.model.HomeSection =
    com.example.streamingapp.domain.model.HomeSection(
        id = "user-filter-${definition.id}",
        title = definition.title,
        subtitle = null,
        type = com.example.streamingapp.domain.model.HomeSectionType.GENERAL,
        displayStyle = com.example.streamingapp.domain.model.DisplayStyle.POSTER_ROW,
        items = movies.map {
            // Only the movie is set; every other RecommendationItem field is empty or false. The
            // section also gets a null subtitle, the GENERAL type and the POSTER_ROW style.
            com.example.streamingapp.domain.model.RecommendationItem(
                movie = it, reason = null, badge = null, confidence = null, source = null, spoilerFreeSummary = null,
                isNew = false, isTrending = false, isTasteShaping = false, isUnderratedForYou = false,
            )
        },
        personalizedRanking = false,
        badge = null,
        explanation = null,
        seeAllEnabled = false,
    )

/** Placeholder cards shown while Home loads. */
@Composable
private fun HomeSkeleton() {
    // Uses its own default list state rather than the shared Home list state, so the hero scroll
    // check never reads the skeleton.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // One 240dp hero placeholder followed by three 160dp row placeholders, all painted with
        // the canvas surface colour and the base shape.
        item(key = "hero_skeleton") {
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(240.dp)
                    .background(
                        com.example.streamingapp.presentation.theme.CinematicDimens.surface.canvas,
                        com.example.streamingapp.presentation.theme.CinematicShapes.Base,
                    ),
            )
        }
        items(3) {
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .background(
                        com.example.streamingapp.presentation.theme.CinematicDimens.surface.canvas,
                        com.example.streamingapp.presentation.theme.CinematicShapes.Base,
                    ),
            )
        }
    }
}

/**
 * Shows a titled horizontal row of smart playlists, each tile opening its playlist by id. When
 * editorialPreviews holds a card for a playlist's id, that card's title appears under the playlist
 * description.
 */
@Composable
private fun PlaylistAffinityCarousel(
    playlists: List<SmartPlaylist>,
    onPlaylistClick: (String) -> Unit,
    editorialPreviews: List<com.example.streamingapp.data.editorial.EditorialContent> =
        emptyList(),
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "پلی\u200cلیست\u200cهایی که احتمالاً دوست داری",
            modifier = Modifier.padding(horizontal = 16.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Sized so exactly two tiles fill the visible width. On a 400dp screen, (400 − 42) / 2
            // = 179dp, and 16 + 179 + 10 + 179 + 16 = 400.
            val tileWidth = (maxWidth - 42.dp) / 2 // 2 × 16.dp side padding + one 10.dp gap
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Playlist ids serve as item keys, so they must be unique within the list.
                items(
                    playlists,
                    key = { it.id },
                    contentType = { "playlist-card" },
                ) { playlist ->
                        Column(
                            modifier = Modifier
                                .width(tileWidth)
                                .clip(MaterialTheme.shapes.medium)
                                .clickable { onPlaylistClick(playlist.id) },
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            Text(
                                playlist.title,
                                style = MaterialTheme.typography.labelLarge,
                                maxLines = 2,
                            )
                            // The description line is skipped when the description is null.
                            playlist.description?.let {
                                Text(
                                    it,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 2,
                                )
                            }
                            // The editorial line appears only when cardOrNull returns a card for
                            // this playlist id.
                            val card = editorialPreviews.cardOrNull(playlist.id)
                            if (card != null) {
                                Text(
                                    card.title,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.primary,
                                    maxLines = 1,
                                )
                            }
                        }
                }
            }
        }
    }
}

/**
 * Draws the discovery call-to-action card with a fixed banner image and icon, then a row of text
 * buttons for the blog and the dictionary. Each button appears only when its callback is non-null,
 * so with both null the row is empty.
 */
@Composable
internal fun DiscoveryHomeTeaser(
    onDiscoveryClick: () -> Unit,
    onBlogClick: (() -> Unit)?,
    onDictionaryClick: (() -> Unit)?,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        CinematicImageCta(
            title = "پیشنهاد هوشمند امروز",
            subtitle = "ترکیبی از سلیقه تو، هم\u200cسلیقه\u200cها و رفتار اخیرت",
            actionLabel = "کشف بیشتر",
            imageRes = R.drawable.smart_suggestion_today_banner,
            icon = Icons.Filled.TravelExplore,
            onClick = onDiscoveryClick,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            onBlogClick?.let { TextButton(onClick = it) { Text("وبلاگ") } }
            onDictionaryClick?.let { TextButton(onClick = it) { Text("واژه‌نامه") } }
        }
    }
}

private fun activitySections(scope: androidx.compose.foundation.lazy.LazyListScope) {
}

/** The editorial card published for a playlist, if any. */
private fun List<com.example.streamingapp.data.editorial.EditorialContent>.cardOrNull(playlistId: String) =
    firstOrNull { it.canonicalPlaylistUid == playlistId }
