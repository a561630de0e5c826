/*
 * Holds an editorial layout's paged content as Compose state and loads it through a repository in
 * the view model's coroutine scope. ensureLoaded records a refresh generation and starts a first
 * load. load either fetches pages again from the start or appends the next page, and replace
 * installs the result and updates the exposed load state. The loading flag allows only one load at
 * a time, and the finally block starts another first load if a newer generation arrived meanwhile.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.data.editorial.EditorialLayout
import com.example.streamingapp.data.editorial.EditorialLayoutPageState
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.UnsupportedEditorialSchema
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import retrofit2.HttpException

class EditorialLayoutSession(identity: String, private val surface: String) : ViewModel() {
    var pages by mutableStateOf(EditorialLayoutPageState())
    var state by mutableStateOf(EditorialLoadState<EditorialLayout>(identity = identity, contentKey = surface))
    var loading by mutableStateOf(false)
    // Number of pages a first load fetches again before it replaces the shown content.
    var requiredRefreshPageCount = 1
        private set
    /**
     * These two are compared to detect a refresh generation requested while a load was already
     * running.
     */
    private var requestedRefresh: Int? = null
    private var startedRefresh: Int? = null

    fun accept(cursor: String?, response: EditorialLayout, first: Boolean) {
        replace((if (first) EditorialLayoutPageState() else pages).append(cursor, response), first)
    }

    fun replace(fresh: EditorialLayoutPageState, refreshComplete: Boolean = true) {
        pages = fresh
        // Example: a complete refresh with 3 loaded pages sets the count to 3, and 0 pages gives
        // 1. A partial result of 2 pages while the count is 3 keeps 3, so the next refresh still
        // fetches 3.
        requiredRefreshPageCount = if (refreshComplete) fresh.loadedPageCount.coerceAtLeast(1) else maxOf(requiredRefreshPageCount, fresh.loadedPageCount)
        // Resetting unsupported lets a successful load clear an earlier 404 or schema failure.
        state = state.copy(content = pages.layout, loading = false, unavailable = false)
    }

    fun ensureLoaded(repository: EditorialRepository, refresh: Int) {
        requestedRefresh = refresh
        // Start a first load only when this refresh generation has not been started yet.
        if (startedRefresh != refresh) load(repository, first = true)
    }

    fun load(repository: EditorialRepository, first: Boolean) {
        // Any request is dropped while a load is running, and a next-page request is dropped when
        // the layout reports no more pages.
        if (loading || (!first && !pages.layout.pagination.hasMore)) return
        // Marking the generation before launching stops a repeat ensureLoaded with the same value
        // from starting a second first load.
        if (first) startedRefresh = requestedRefresh
        loading = true
        // The full loading flag is set only for a first load with nothing shown, so refreshes and
        // next-page loads keep the current content visible.
        state = state.copy(loading = first && state.content == null, error = null)
        viewModelScope.launch {
            var latest: EditorialLayoutPageState? = null
            try {
                // A first load fetches again as many pages as were required before,
                // stopping early once the layout reports no more pages.
                if (first) {
                    // Example: a count of 3 fetches the first page plus up to 2 more.
                    val target = requiredRefreshPageCount - 1
                    var fresh = EditorialLayoutPageState().append(null, repository.layout(surface))
                    // Tracking the pages fetched so far lets an error partway through still
                    // install them as an incomplete refresh.
                    latest = fresh
                    repeat(target) {
                        if (fresh.layout.pagination.hasMore) {
                            val next = fresh.layout.pagination.nextCursor
                            fresh = fresh.append(next, repository.layout(surface, next))
                            latest = fresh
                        }
                    }
                    replace(fresh, refreshComplete = true)
                } else {
                    val cursor = pages.layout.pagination.nextCursor
                    accept(cursor, repository.layout(surface, cursor), first = false)
                }
            } catch (error: CancellationException) {
                // Rethrown so that cancelling the coroutine is not reported as a load error.
                throw error
            } catch (error: HttpException) {
                latest?.let { replace(it, refreshComplete = false) }
                // A 404 is treated like an unsupported schema and clears the shown content.
                if (error.code() == 404) state = state.copy(content = null, loading = false, unavailable = true)
                else state = state.copy(loading = false, error = "\u062f\u0631\u06cc\u0627\u0641\u062a \u0628\u062e\u0634\u200c\u0647\u0627\u06cc \u0633\u06cc\u0646\u0645\u0627\u06cc\u06cc \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.")
            } catch (_: UnsupportedEditorialSchema) {
                state = state.copy(content = null, loading = false, unavailable = true)
            } catch (_: Exception) {
                latest?.let { replace(it, refreshComplete = false) }
                state = state.copy(loading = false, error = "\u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u0634\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.")
            } finally {
                loading = false
                // loading is already false here, so this call is not dropped and the newer
                // generation starts once the current load ends.
                if (requestedRefresh != startedRefresh) load(repository, first = true)
            }
        }
    }
}
