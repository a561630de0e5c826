/*
 * Keeps the home hero's Compose state and loads it from an EditorialRepository in one cancellable
 * coroutine at a time. Each load is keyed by a refresh count and a connection revision. A repeat
 * of the last pair is skipped unless it is forced or waitForConnection was called before it. A
 * forced load, or one after the connection comes back, bumps mediaReloadKey and fetches with
 * retries; any other load makes a single request.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.home.HomeHeroItem
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import retrofit2.HttpException

class HomeHeroSession : ViewModel() {
    var state by mutableStateOf(HomeHeroUi())
        private set

    private var job: Job? = null
    /**
     * The last (refresh, connectionRevision) pair requested; while it is null, its revision counts
     * as 0.
     */
    private var refreshMarker: Pair<Int, Int>? = null
    private var waitingForConnection = false

    fun waitForConnection() {
        waitingForConnection = true
        job?.cancel()
        // Shows loading only when nothing is on screen yet, so an earlier item stays visible while
        // offline.
        state = state.copy(loading = state.item == null, failed = false)
    }

    fun load(
        repository: EditorialRepository,
        refresh: Int,
        force: Boolean = false,
        connectionRevision: Int = 0,
    ) {
        val marker = refresh to connectionRevision
        if (!force && !waitingForConnection && refreshMarker == marker) return
        // Example: a first load with revision 0 is not a recovery, but a load with revision 1
        // after one with revision 0 is.
        val connectionRecovered = waitingForConnection ||
            (refreshMarker?.second ?: 0) != connectionRevision
        waitingForConnection = false
        job?.cancel()
        refreshMarker = marker
        state = state.copy(
            loading = true,
            failed = false,
            mediaReloadKey = state.mediaReloadKey +
                if (connectionRecovered || force) 1 else 0,
        )
        job = viewModelScope.launch {
            try {
                val latest = fetchHomeHero(repository, connectionRecovered)
                // Discards the result if a newer load cancelled this job in the meantime.
                ensureActive()
                state = state.copy(item = latest, loading = false)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                ensureActive()
                state = state.copy(loading = false, failed = true)
            }
        }
    }

    private suspend fun fetchHomeHero(
        repository: EditorialRepository,
        connectionRecovered: Boolean,
    ): HomeHeroItem? {
        if (!connectionRecovered) return repository.homeHero()
        // Retry network errors, timeouts and server errors with growing delays, then make one last attempt.
        for (delayMs in listOf(1_000L, 3_000L, 6_000L)) {
            try {
                return repository.homeHero()
            } catch (error: Exception) {
                // Only IOException, 408 and 5xx errors are retried, so a 404 is thrown at once.
                // There are at most four attempts, with 10 seconds of waiting in all.
                val transient = error is IOException ||
                    (error is HttpException && (error.code() == 408 || error.code() in 500 until 600))
                if (!transient) throw error
                delay(delayMs)
            }
        }
        return repository.homeHero()
    }
}
