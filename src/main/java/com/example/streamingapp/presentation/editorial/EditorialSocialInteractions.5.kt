/*
 * Shows a modal bottom sheet listing the people who liked a post, fetched page by page from the
 * repository with a cursor. A first effect resets paging state whenever the post id changes and
 * loads the first page. A second effect watches the scroll position and calls load when the end of
 * the list comes into view. Both effects and the retry button go through the same load, whose
 * isLoading guard keeps only one request running at a time. Each row shares busyUids and can
 * replace the whole list or set the error through callbacks.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialPerson
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditorialLikersSheet(
    postId: String,
    repository: EditorialRepository,
    onDismiss: () -> Unit,
    onOpenPerson: (EditorialSocialPerson) -> Unit,
    peopleRepository: PeopleDiscoveryRepository,
    onRequireLogin: () -> Unit = {},
) {
    val likers = remember { mutableStateOf<List<EditorialSocialPerson>>(emptyList()) }
    // Shared with every LikerRow, so any row can see which uids have an action in flight.
    val busyUids = remember { mutableStateOf<Set<String>>(emptySet()) }
    val cursor = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val hasMore = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Loads the next page of likers and appends it, dropping duplicate uids.
    suspend fun load() {
        // Stops overlapping requests from the scroll trigger, the retry button and the initial
        // load, and stops paging once the last page is reached.
        if (isLoading.value || !hasMore.value) return
        isLoading.value = true
        error.value = null
        try {
            val response = repository.likers(postId, cursor.value)
            likers.value = (likers.value + response.items)
                .distinctBy { item -> item.uid }
            cursor.value = response.pagination.nextCursor
            // A missing cursor also ends paging, even if the server reports more, because the next
            // call would fetch the first page again.
            hasMore.value = response.pagination.hasMore && cursor.value != null
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving the composition or changing postId stops
            // the load, rather than being reported as a fetch error.
            throw e
        } catch (_: Exception) {
            error.value = "دریافت پسندکنندگان انجام نشد."
        } finally {
            isLoading.value = false
        }
    }

    // Keyed on postId, so a new post clears the old list and cursor before loading its first page.
    LaunchedEffect(postId) {
        likers.value = emptyList()
        cursor.value = null
        hasMore.value = true
        load()
    }

    // These keys restart the scroll watcher after each state change, so its threshold uses the
    // current list size and error.
    LaunchedEffect(listState, likers.value.size, isLoading.value, hasMore.value, error.value) {
        snapshotFlow {
            val layout = listState.layoutInfo
            val lastVisibleIndex = layout.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Index 0 is the header. With 20 likers and no error, the threshold is 17, so loading
            // starts a few rows before the end. With an error, the threshold is 22, past the last
            // index of 21 (the pager), so automatic loading stops until Retry is tapped.
            val loadThreshold = error.value?.let { likers.value.size + 2 } ?: (likers.value.size - 3)
            lastVisibleIndex >= loadThreshold &&
                !isLoading.value && !listState.isScrollInProgress && hasMore.value
        }.distinctUntilChanged()
            .filter { it }
            .collect { load() }
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        LazyColumn(state = listState) {
            item { LikersSheetHeader(onDismiss) }

            items(likers.value, key = { it.uid }) { person ->
                LikerRow(
                    person = person,
                    onOpenPerson = onOpenPerson,
                    peopleRepository = peopleRepository,
                    repository = repository,
                    onRequireLogin = onRequireLogin,
                    scope = scope,
                    busyUids = busyUids,
                    onLikersChanged = { updated -> likers.value = updated },
                    onError = { message -> error.value = message },
                )
            }

            // The pager row stays while more pages exist, or an error needs a retry.
            if (error.value != null || hasMore.value) item {
                LikersPager(
                    hasError = error.value != null,
                    isLoading = isLoading.value,
                    retryLabel = "تلاش دوباره",
                    loadingLabel = "در حال بارگذاری پسندکنندگان",
                    onRetry = { scope.launch { load() } },
                )
            }

            if (isLoading.value) item { LoadingState("در حال بارگذاری پسندکنندگان") }

            // Shown only after a load finished without error and returned nobody.
            if (likers.value.isEmpty() && !isLoading.value && error.value == null) item {
                EmptyState("کسی این پست را نپسندیده است.", Icons.Outlined.FavoriteBorder)
            }
        }
    }
}
