/*
 * Keeps paged comparison content for a Compose screen, loading pages in a coroutine tied to the
 * ViewModel scope. ensureLoaded starts a reset load only when the refresh value changes, load
 * appends the next page using the saved cursor, and retry repeats whichever kind of load last ran.
 * Each request cancels the previous job and takes a new revision, so only the newest request
 * writes items, error or loading.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ComparisonWindowState : ViewModel() {
    var items by mutableStateOf<List<EditorialContent>>(emptyList())
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf(false)
        private set
    var more by mutableStateOf(true)
    var cursor: String? = null
    var refreshKey = -1
    var page by mutableIntStateOf(0)
    private var lastReset = true

    // Incremented per request so that results of superseded requests are ignored.
    private var requestRevision = 0L
    private var job: Job? = null

    fun ensureLoaded(repository: EditorialRepository, categoryUid: String?, refresh: Int) {
        if (refreshKey != refresh) load(repository, categoryUid, refresh, reset = true)
    }

    fun load(
        repository: EditorialRepository,
        categoryUid: String?,
        refresh: Int,
        reset: Boolean = false,
    ) {
        // A reset always proceeds; a plain page load is skipped while one is running or once no
        // more pages are reported.
        if (loading && !reset || (!reset && !more)) return
        job?.cancel()
        val requestId = ++requestRevision
        refreshKey = refresh
        lastReset = reset
        loading = true
        error = false
        job = viewModelScope.launch {
            try {
                // After two pages, a non-reset load asks for page 3 with the saved cursor; a reset
                // asks for page 1 with none.
                val next = if (reset) 1 else page + 1
                val result = repository.comparisons(next, categoryUid, if (reset) null else cursor)
                if (requestId != requestRevision) return@launch
                // Items repeated across pages are dropped by uid, keeping the first occurrence.
                items = (if (reset) emptyList() else items)
                    .plus(result.items)
                    .distinctBy { it.uid }
                page = if (reset) 1 else page + 1
                more = result.pagination.hasMore
                cursor = result.pagination.nextCursor
            } catch (error: CancellationException) {
                // Cancellation is rethrown so a superseded job ends without setting error.
                throw error
            } catch (_: Exception) {
                if (requestId == requestRevision) error = true
            } finally {
                if (requestId == requestRevision) loading = false
            }
        }
    }

    fun retry(repository: EditorialRepository, categoryUid: String?, refresh: Int) {
        load(repository, categoryUid, refresh, reset = lastReset)
    }
}
