/*
 * Waits 250 ms, then runs a title search and puts the results into the view model state, keeping
 * only movies and series. A result or error is applied only if no newer search has changed the
 * revision in the meantime.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.core.errors.persianUserError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun ChatConversationViewModel.runMovieSearch(revision: Long, query: String) {
    // This delay debounces typing, since any search started during the wait replaces the revision
    // and makes this one return.
    delay(250)
    // A newer search has started meanwhile; its results win.
    if (revision != movieSearchRevision) return
    mutableState.update { it.copy(movieSearchLoading = true) }
    try {
        val items = movieRepository!!.searchMovies(query = query.trim(), type = null)
            .filter { it.type in setOf("movie", "series") }
        // The revision is checked again because a newer search may have started while the
        // repository call was running, and that search's results must not be overwritten.
        if (revision == movieSearchRevision) mutableState.update { it.copy(movieResults = items, movieSearchLoading = false) }
    } catch (exception: CancellationException) {
        // Cancellation is rethrown so the coroutine really stops instead of being shown as a
        // search error.
        throw exception
    } catch (exception: Exception) {
        if (revision == movieSearchRevision) {
            mutableState.update { it.copy(errorMessage = exception.persianUserError("جستجوی عنوان ناموفق بود"), movieSearchLoading = false) }
        }
    }
}
