/*
 * Holds the Compose-observable state for a paged, filterable list of editorial playlists and
 * fetches its pages through an EditorialRepository. Both load and select lead into start, which
 * cancels any running request and then launches one coroutine. That coroutine fetches a page,
 * merges it into page, and publishes the sort options. select resets paging and revealed cards
 * before it refetches.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.data.editorial.EditorialFeedPageState
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistBrowseOption
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.HttpException

class EditorialPlaylistListModel : ViewModel() {
    var page by mutableStateOf(EditorialFeedPageState()); private set
    var filters by mutableStateOf(PlaylistListFilters()); private set
    var options by mutableStateOf<List<PlaylistBrowseOption>>(emptyList()); private set
    var selectedOrder by mutableStateOf<String?>(null); private set
    var loading by mutableStateOf(false); private set
    var error by mutableStateOf(false); private set
    /**
     * Keyed by card uid and cleared on every filter change, so cards revealed under one filter are
     * hidden again under the next.
     */
    private val revealedCards: SnapshotStateMap<String, Boolean> = mutableStateMapOf()
    /**
     * Only one fetch is kept at a time, because start cancels the previous job before it assigns a
     * new one.
     */
    private var request: Job? = null
    private var loaded = false

    fun isRevealed(uid: String) = revealedCards[uid] == true
    fun reveal(uid: String) { revealedCards[uid] = true }

    fun load(repository: EditorialRepository, uid: String, category: Boolean, append: Boolean = false) {
        // Append calls stop once hasMore is false. A fresh load is skipped after a successful
        // first page but still runs when error is true, so a retry works after a failure.
        if (loading || (append && !page.hasMore) || (!append && loaded && !error)) return
        start(repository, uid, category, append)
    }

    fun select(repository: EditorialRepository, uid: String, category: Boolean, next: PlaylistListFilters) {
        if (filters == next) return
        // Only a change to the query adds the 250 ms delay, and the next select cancels this job,
        // so each keystroke restarts the wait.
        val typing = next.query != filters.query
        filters = next
        revealedCards.clear()
        page = EditorialFeedPageState()
        loaded = false
        start(repository, uid, category, append = false, typing = typing)
    }

    private fun start(repository: EditorialRepository, uid: String, category: Boolean, append: Boolean, typing: Boolean = false) {
        request?.cancel()
        loading = true
        error = false
        request = viewModelScope.launch {
            try {
                // Debounce query edits
                if (typing) delay(250)
                // A null cursor asks for the first page.
                val cursor = if (append) page.nextCursor else null
                val feed = try {
                    repository.browsePlaylists(uid, category, filters.parameters(cursor))
                } catch (failure: HttpException) {
                    // A rejected cursor restarts the listing from the first page
                    if (cursor == null || failure.code() !in setOf(409, 422)) throw failure
                    page = EditorialFeedPageState()
                    repository.browsePlaylists(uid, category, filters.parameters(null))
                }
                // Reads nextCursor again instead of reusing cursor, so after the fallback the
                // value comes from the freshly reset page.
                page = page.append(if (append) page.nextCursor else null, feed)
                options = feed.sortOptions
                selectedOrder = feed.selectedSortId
                loaded = true
            } catch (failure: CancellationException) {
                // Rethrown so that a cancelled fetch is never reported as an error.
                throw failure
            } catch (_: Exception) {
                error = true
            } finally {
                // A cancelled request leaves the loading flag to the one replacing it
                if (currentCoroutineContext()[Job]?.isActive == true) loading = false
            }
        }
    }
}
