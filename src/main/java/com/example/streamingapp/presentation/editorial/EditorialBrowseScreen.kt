/*
 * Shows a paged editorial feed for a title, playlist or slot, and hands the "DISCOVER_PLAYLIST"
 * type to a separate playlist list. EditorialBrowseScreen keeps the page state, the loading flag,
 * the error text and the sort choice in Compose state, and passes all of them to load. load is the
 * only writer of that state. It fetches a page keyed by the current cursor and appends it. Loads
 * are started in three ways: when the screen reaches STARTED, when the list scrolls near its end,
 * and when the user taps reload, retry or load more. compactPlaylistBrowseItems lays out compact
 * playlist cards three to a row.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialFeedPageState
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistEditorialStyle
import com.example.streamingapp.data.editorial.UnsupportedEditorialSchema
import com.example.streamingapp.data.editorial.hasVisibleData
import com.example.streamingapp.data.editorial.playlistEditorialStyle
import com.example.streamingapp.presentation.components.CinematicBackButton
import com.example.streamingapp.presentation.discovery.PlaylistBrowseSort
import com.example.streamingapp.presentation.discovery.PlaylistSortControl
import com.example.streamingapp.presentation.discovery.standardPlaylistTemplateTitle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Screen entry point, where `type` selects the repository call and `uid` identifies the title,
 * playlist or slot. onContentClick only opens a playlist when the content has a
 * canonicalPlaylistUid.
 */
@Composable
fun EditorialBrowseScreen(
    repository: EditorialRepository,
    type: String,
    uid: String,
    onBack: () -> Unit,
    onContent: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onTitle: (String) -> Unit,
    onShort: (String) -> Unit,
    onSectionClick: (String) -> Unit = {},
    onMoreClick: (String) -> Unit = {},
    onContentClick: (EditorialContent) -> Unit = { content -> content.canonicalPlaylistUid?.let(onPlaylist) },
) {
    // The discover type returns early, before any of the state below is created, and reuses `uid`
    // as the selected category.
    if (type == "DISCOVER_PLAYLIST") {
        EditorialPlaylistList(
            repository = repository,
            uid = uid,
            isCategory = false,
            title = standardPlaylistTemplateTitle(uid) ?: "همه پلی‌لیست‌ها",
            onBack = onBack,
            onPlaylist = onPlaylist,
            onItem = onContentClick,
        )
        return
    }
    // The sort is saveable and keyed only on type and uid, so it survives recreation. The three
    // remembers below are also keyed on `sort`, so changing the sort starts from a fresh page
    // state.
    val sortState = rememberSaveable(type, uid) { mutableStateOf(PlaylistBrowseSort.LATEST) }
    val sort = sortState.value
    val state = remember(repository, type, uid, sort) { mutableStateOf(EditorialFeedPageState()) }
    val loading = remember(repository, type, uid, sort) { mutableStateOf(false) }
    val error = remember(repository, type, uid, sort) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // repeatOnLifecycle runs load again on every return to STARTED. load's guard skips the call if
    // a load is running or no more pages remain, so a restart does not refetch a finished feed.
    LaunchedEffect(repository, type, uid, lifecycleOwner, sort) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            loadEditorialBrowse(type, repository, uid, loading, state, error, sortState)
        }
    }
    val listState = rememberLazyListState()
    // Only slots whose uid has the auto_template_ prefix get the sort control and the compact
    // grid.
    val autoTemplate = type == "SLOT" && uid.startsWith("auto_template_")
    // rememberUpdatedState lets the long-lived scroll collector below read the current flags
    // instead of the values it captured when it started.
    val canLoadMore by rememberUpdatedState(state.value.hasMore && state.value.items.isNotEmpty() && !loading.value && error.value == null)
    val loadMore = remember(loading, state, error, type, repository, uid, sortState) { suspend { loadEditorialBrowse(type, repository, uid, loading, state, error, sortState, false) } }
    val currentLoadMore by rememberUpdatedState(loadMore)
    // Append the next page when the list is scrolled near its end.
    LaunchedEffect(repository, type, uid, sort, listState) {
        // Emits the pair (last visible index, total item count) whenever it changes. For example,
        // with 10 items, reaching index 8 satisfies 8 >= 10 - 2 and triggers the next page, if
        // canLoadMore holds.
        snapshotFlow {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            last to listState.layoutInfo.totalItemsCount
        }.collect { (last, total) ->
            if (canLoadMore && last >= total - 2) currentLoadMore()
        }
    }
    // Reload passes reset = true, which drops the cursor and the items already loaded. Retry
    // passes reset = false, so it continues from the stored nextCursor.
    val reload: () -> Unit = remember(scope, loading, state, error, type, repository, uid, sortState) { { scope.launch { loadEditorialBrowse(type, repository, uid, loading, state, error, sortState, true) } } }
    val retry: () -> Unit = remember(scope, loading, state, error, type, repository, uid, sortState) { { scope.launch { loadEditorialBrowse(type, repository, uid, loading, state, error, sortState, false) } } }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            CinematicBackButton(onBack)
            // The title falls back from the template title, to the loaded section's title, to a
            // fixed string.
            Text(standardPlaylistTemplateTitle(uid) ?: state.value.section?.title ?: "محتواهای مرتبط", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            TextButton(onClick = reload, enabled = !loading.value) {
                defaultButtonLabel()
            }
        }
        if (autoTemplate) PlaylistSortControl(sort, { sortState.value = it })
        error.value?.let {
            TextButton(onClick = retry, enabled = !loading.value) { Text(it) }
        }
        LazyColumn(Modifier.weight(1f), state = listState, contentPadding = PaddingValues(bottom = 32.dp)) {
            // Sections of these two kinds are also rendered as a header item above the items.
            state.value.section?.takeIf { it.kind == "FILM_SCROLLER" || it.kind == "SOCIAL_PREVIEW" }?.let {
                item(key = "existing_source") { EditorialSectionCards(it, onContent, onPlaylist, onTitle, onShort, onSocialProfile = onSectionClick, onSocialReview = onMoreClick, showAll = false) }
            }
            // The compact grid needs both an auto-template slot and a section variant that maps to
            // the COMPACT style. In every other case the items are rendered one per row.
            if (autoTemplate && playlistEditorialStyle(state.value.section?.variant.orEmpty()) == PlaylistEditorialStyle.COMPACT) {
                compactPlaylistBrowseItems(state.value.items, state.value.section!!.variant, onPlaylist, onTitle)
            } else {
                state.value.items.forEach { content -> item(key = content.uid, content = editorialSectionItem(content, onContent, onPlaylist, onTitle, onShort, state)) }
            }
            // The footer shows exactly one of three things: a spinner while loading, a load-more
            // item while pages remain, or an empty row. The empty row appears only when there are
            // no items, the section has no visible data and no error is showing.
            if (loading.value) item(key = "loading") { loadingRow() }
            else if (state.value.hasMore) item(key = "more", content = editorialLoadButton(
                scope = scope,
                loading = loading,
                page = state,
                error = error,
                type = type,
                repository = repository,
                uid = uid,
                sort = sortState
            ))
            else if (state.value.items.isEmpty() && state.value.section?.hasVisibleData() != true && error.value == null) item(key = "empty") { emptyRow() }
        }
    }
}

/**
 * Fetches one page and updates the shared state in place. With reset it starts from an empty state
 * and a null cursor. Otherwise it continues from state.value.nextCursor.
 */
internal suspend fun loadEditorialBrowse(
    type: String,
    repository: EditorialRepository,
    uid: String,
    loading: MutableState<Boolean>,
    state: MutableState<EditorialFeedPageState>,
    error: MutableState<String?>,
    sortState: MutableState<PlaylistBrowseSort>,
    reset: Boolean = false,
) {
    // Reentrancy guard. It blocks a second concurrent load, and it stops a non-reset call once
    // hasMore is false. A reset bypasses the hasMore check but not the loading check.
    if (loading.value || !reset && !state.value.hasMore) return
    loading.value = true
    error.value = null
    try {
        // The cursor is read before the request and passed to append together with the page it
        // produced.
        val cursor = if (reset) null else state.value.nextCursor
        val page = when (type) {
            "TITLE" -> repository.related(titleUid = uid, cursor = cursor)
            "PLAYLIST" -> repository.related(playlistUid = uid, cursor = cursor)
            "SLOT" -> repository.section(uid, cursor, sortState.value.key)
            else -> throw UnsupportedEditorialSchema()
        }
        // On a reset the old pages are discarded before the first page is appended.
        state.value = (if (reset) EditorialFeedPageState() else state.value).append(cursor, page)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that leaving STARTED or the composition is not shown as a
        // load error.
        throw e
    } catch (e: HttpException) {
        error.value = when (e.code()) {
            409 -> "جایگاه تغییر کرده است؛ تازه‌سازی کنید."
            404 -> "این بخش در دسترس نیست."
            else -> "بارگذاری انجام نشد؛ دوباره تلاش کنید."
        }
        // A 404 replaces the state with an empty one whose hasMore is false. This stops further
        // paging, and the error text suppresses the empty row.
        if (e.code() == 404) state.value = EditorialFeedPageState(hasMore = false)
    } catch (_: Exception) {
        error.value = "ارتباط برقرار نشد؛ دوباره تلاش کنید."
    } finally {
        // Runs on success, error and cancellation, so the guard at the top never stays stuck.
        loading.value = false
    }
}

/**
 * Groups the contents into rows of three cards of equal weight. For example, 7 items become rows
 * of 3, 3 and 1, and the last row is padded with 2 spacers so its one card keeps a third of the
 * width. Each row is keyed by the uid of its first item.
 */
fun LazyListScope.compactPlaylistBrowseItems(
    contents: List<EditorialContent>,
    variant: String,
    onPlaylist: (String) -> Unit,
    onTitle: (String) -> Unit = {},
) {
    items(
        items = contents.chunked(3),
        key = { "compact-row-${it.first().uid}" },
    ) { row ->
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            row.forEach { content ->
                BoxWithConstraints(Modifier.weight(1f).testTag("compact-browse-${content.uid}"), content = compactPlaylistCell(content, variant, onPlaylist, onTitle))
            }
            repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}

/** The label of the header's reload button. */
@Composable
private fun defaultButtonLabel() {
    Text("تازه‌سازی")
}

/** The footer while a page loads. */
@Composable
private fun loadingRow() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** The footer when the browsed slot holds nothing. */
@Composable
private fun emptyRow() {
    Text(
        "محتوایی برای نمایش نیست.",
        Modifier.fillMaxWidth().padding(24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
