/*
 * DiscoveryScreen (at the end of this file) builds the screen's state holders and sheets around
 * this scaffold. DiscoveryScaffoldContent wraps the discovery screen's body in a Material 3 Scaffold that adds a snackbar host and a
 * transparent container. The class only carries values. It receives the screen's state, flags,
 * lists, callbacks and mutable state holders through its constructor and passes all of them, in
 * the same order, to DiscoveryScreenPaddingContent. Control enters through invoke, and Scaffold then calls
 * back with its inner padding, which is the only value produced here. The MutableState and
 * MutableIntState holders are passed by reference, so writes made inside the body reach their
 * owner, and this class keeps no state of its own.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Scaffold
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
import com.example.streamingapp.domain.discovery.OnboardingTitle
import com.example.streamingapp.domain.discovery.TrendScope
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.editorialInsertionPlan
import com.example.streamingapp.domain.discovery.ContentType
import com.example.streamingapp.domain.model.CatalogFilterOptions
import com.example.streamingapp.domain.model.Category

/**
 * Each constructor parameter is read exactly once, as an argument to DiscoveryScreenPaddingContent. Adding
 * or removing a value therefore means changing three places together: this list, the argument list
 * below and the body's own constructor. Many neighbouring parameters share a type, such as the
 * (String) -> Unit editorial callbacks or the comparisonRefresh and userRefresh counters. Swapping
 * two of them still compiles but connects the wrong action or state.
 */
internal class DiscoveryScaffoldContent(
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
    private val editorialPlan: EditorialInsertionPlan,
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
        // The content lambda builds a DiscoveryScreenPaddingContent from positional arguments and invokes
        // it at once with the PaddingValues that Scaffold supplies, so applying that padding is
        // left to the body.
        Scaffold(
            snackbarHost = {
                DiscoverySnackbarContent(snackbarHostState)()
            },
            containerColor = Color.Transparent,
            content = { padding ->
                DiscoveryScreenPaddingContent(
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

/*
 * The discovery screen: owns the screen-level state holders (content and playlist tabs, the user
 * playlist selection and sort, the mood, why and trend-option sheets, the expanded intelligence
 * rows and the mosaic size), derives what the tab shows from the view model's state, plans where
 * the editorial sections go among the core rows, and hands everything to DiscoveryScaffoldContent.
 * Above the list it shows the undo snackbar of the last removal, the mood editor, the trend option
 * sheet, the explanation of a recommendation and the onboarding dialog.
 */
/** The core rows, in list order, that editorial sections may be planned before. */
private val DISCOVERY_CORE_ROWS = listOf(
    "personal-featured", "more-discovery-toggle", "playlists", "bridge-window", "personal-locked",
    "trend-selector", "similar-users-compact", "discovery-mosaic", "more-locked",
)

@Composable
fun DiscoveryScreen(
    viewModel: DiscoveryViewModel,
    onProgramClick: (ContentReference) -> Unit,
    onLoginClick: () -> Unit,
    onCollectionClick: (String) -> Unit,
    onImportPlaylistClick: () -> Unit,
    onCategoriesClick: (() -> Unit)?,
    onProfileClick: () -> Unit,
    profileAvatarUrl: String?,
    onInboxClick: (() -> Unit)?,
    hasUnreadInbox: Boolean,
    catalogFilterOptions: CatalogFilterOptions,
    categories: List<Category>,
    onCategorySelected: (Category) -> Unit,
    editorialSections: List<EditorialSection>,
    freshrollEnabled: Boolean,
    editorialLoadFailed: Boolean,
    onEditorialSectionClick: (String) -> Unit,
    onEditorialSectionPlay: (String) -> Unit,
    onEditorialSectionContinue: (String) -> Unit,
    onEditorialRetry: () -> Unit,
    editorialHasMore: Boolean,
    editorialLoadingMore: Boolean,
    onEditorialLoadMore: () -> Unit,
    onEditorialSlotClick: (String) -> Unit,
    onEditorialPlaylistClick: (String) -> Unit,
    onSocietyProfileClick: (String) -> Unit,
    onSocietyReviewClick: (String) -> Unit,
    editorialRepository: EditorialRepository,
    onEditorialPlaylistCategoryClick: (PlaylistCategory) -> Unit,
    onDiscoverCandidatesClick: () -> Unit,
    onDiscoverCandidatesSearchClick: (String, String) -> Unit,
    requestedTab: DiscoveryContentTab?,
    onRequestedTabConsumed: () -> Unit,
    onCreatePlaylistClick: () -> Unit,
    canUseSocial: Boolean,
    connectionRecoveryRevision: Int,
    searchOnboardingTitles: suspend (String) -> List<OnboardingTitle>,
) {
    val sourceState = viewModel.state.collectAsState()
    val contentTab = rememberSaveable { mutableStateOf(DiscoveryContentTab.ALL) }
    val playlistTab = rememberSaveable { mutableStateOf(DiscoveryPlaylistTab.EDITORIAL) }
    val userPlaylistSelection = remember { mutableStateOf<PlaylistSearchSuggestion?>(null) }
    val userSort = rememberSaveable { mutableStateOf(PlaylistBrowseSort.LATEST) }
    val comparisonRefresh = remember { mutableIntStateOf(0) }
    val userRefresh = remember { mutableIntStateOf(0) }
    val socialRefreshFailed = remember { mutableStateOf(false) }
    val mosaicVisibleCount = rememberSaveable { mutableIntStateOf(0) }
    val moodSheetOpen = remember { mutableStateOf(false) }
    val whyItem = remember { mutableStateOf<DiscoveryItem?>(null) }
    val intelligenceExpanded = rememberSaveable { mutableStateOf(false) }
    val optionScope = remember { mutableStateOf<TrendScope?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    val refreshScope = rememberCoroutineScope()

    // A tab asked for from outside (for example from the bottom bar) is taken once.
    LaunchedEffect(requestedTab) {
        requestedTab?.let {
            contentTab.value = it
            onRequestedTabConsumed()
        }
    }

    val state = filterDiscoveryState(sourceState.value, contentTab.value)
    val usersVisible = contentTab.value == DiscoveryContentTab.PLAYLISTS && playlistTab.value == DiscoveryPlaylistTab.USERS
    val userBrowser = rememberUserPlaylistBrowser(
        editorialRepository, userSort.value, usersVisible, userRefresh.intValue + connectionRecoveryRevision, userPlaylistSelection.value,
    )
    val postsReelsEnabled = canUseSocial
    val shownEditorial = filterDiscoveryEditorial(editorialSections, contentTab.value)
    val editorialPlan = editorialInsertionPlan(DISCOVERY_CORE_ROWS, shownEditorial)
    // The fresh rows follow the first story playlist and the first spotlight playlist; without
    // them they close the signed-in rows.
    val storyAnchor = shownEditorial.firstOrNull { it.variant.startsWith("EDITORIAL_STORY") }?.uid
    val spotlightAnchor = shownEditorial.firstOrNull { it.variant.startsWith("CINEMATIC_SPOTLIGHT") }?.uid
    val fresh = state.feed.discoveryMix.ifEmpty { state.feed.discoveryRecommendations }
    val freshAllowed = contentTab.value == DiscoveryContentTab.ALL || contentTab.value == DiscoveryContentTab.TITLES
    val onOpenContent: (ContentReference) -> Unit = { onProgramClick(it) }

    // The last removal can be undone from the snackbar until it is dismissed.
    LaunchedEffect(state.snackbarMessage) {
        val message = state.snackbarMessage ?: return@LaunchedEffect
        val result = snackbarHostState.showSnackbar(
            message,
            actionLabel = if (state.canUndo) "بازگردانی" else null,
            duration = SnackbarDuration.Short,
        )
        if (result == SnackbarResult.ActionPerformed) viewModel.undoLastRemoval() else viewModel.clearSnackbar()
    }

    DiscoveryScaffoldContent(
        snackbarHostState, usersVisible, shownEditorial, userBrowser, state, viewModel, onEditorialRetry,
        comparisonRefresh, userRefresh, editorialRepository, postsReelsEnabled, refreshScope, contentTab, sourceState,
        socialRefreshFailed, listState, onImportPlaylistClick, onCategoriesClick ?: {}, onProfileClick, profileAvatarUrl,
        onInboxClick ?: {}, hasUnreadInbox, onOpenContent, playlistTab, userPlaylistSelection, userSort, onLoginClick,
        onCollectionClick, onSocietyProfileClick, canUseSocial, onEditorialSectionContinue, freshrollEnabled,
        onEditorialSectionClick, connectionRecoveryRevision, onEditorialPlaylistCategoryClick, onCreatePlaylistClick,
        onDiscoverCandidatesSearchClick, storyAnchor, freshAllowed, fresh.filter { it.content.contentType == ContentType.MOVIE },
        mosaicVisibleCount, onEditorialSectionPlay, onEditorialPlaylistClick, onEditorialSlotClick, onSocietyReviewClick,
        fresh.filter { it.content.contentType == ContentType.SERIES }, spotlightAnchor, editorialPlan, onDiscoverCandidatesClick,
        editorialLoadFailed, editorialHasMore, editorialLoadingMore, onEditorialLoadMore, moodSheetOpen, whyItem,
        intelligenceExpanded, optionScope,
    )()

    if (moodSheetOpen.value) {
        MoodEditorSheet(
            state = sourceState.value,
            viewModel = viewModel,
            catalogFilterOptions = catalogFilterOptions,
            catalogCategories = categories,
            onSearchPeople = {},
            onDismiss = { moodSheetOpen.value = false },
        )
    }
    optionScope.value?.let { scope ->
        ModalBottomSheet(onDismissRequest = { optionScope.value = null }) {
            DiscoverySheetContent(scope, sourceState.value, viewModel, optionScope)(this)
        }
    }
    whyItem.value?.let { item ->
        val insight = RecommendationInsightMapper.map(item.presentationEvidence())
        ModalBottomSheet(onDismissRequest = { whyItem.value = null }) {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                Text(item.title, style = MaterialTheme.typography.titleMedium)
                Text(stringResource(insight.title.resourceId), style = MaterialTheme.typography.titleSmall)
                Text(stringResource(insight.description.resourceId), style = MaterialTheme.typography.bodyMedium)
                insight.broadSignals.forEach { Text("• " + stringResource(it.resourceId), style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
    val current = sourceState.value
    val onboarding = current.onboarding
    if (current.isAuthenticated && current.onboardingChecked && onboarding != null &&
        onboarding.profile?.state !in setOf("completed", "skipped") && !current.onboardingDismissed
    ) {
        PersonalizationDialog(
            bootstrap = onboarding,
            checked = current.onboardingChecked,
            saving = current.onboardingSaving,
            error = current.snackbarMessage,
            dismissible = true,
            onDismiss = viewModel::dismissOnboarding,
            onRetry = { viewModel.ensureOnboarding(force = true) },
            search = searchOnboardingTitles,
            onSubmit = viewModel::completeGroupedOnboarding,
        )
    }
}
