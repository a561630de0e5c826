/*
 * Drives a trend-analytics screen: it holds one TrendExplorerState in a StateFlow, fills it from
 * TrendAnalyticsRepository and pages results as the list scrolls. refresh loads facets and the
 * first page together, while loadMore appends later pages. Both share requestJob, so at most one
 * request writes to the state at a time. Filters are saved to SavedStateHandle and read back when
 * the model is rebuilt, and init starts the first load from them.
 */
package com.example.streamingapp.presentation.trend

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.streamingapp.domain.trend.TrendAnalyticsRepository
import com.example.streamingapp.domain.trend.TrendContentType
import com.example.streamingapp.domain.trend.TrendFilters
import com.example.streamingapp.domain.trend.TrendMode
import com.example.streamingapp.domain.trend.TrendSort
import com.example.streamingapp.presentation.home.catalogViewportNeedsPage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class TrendExplorerViewModel(
    private val repository: TrendAnalyticsRepository,
    private val savedState: SavedStateHandle = SavedStateHandle()
) : ViewModel() {
    /**
     * Starts from restored filters because refresh, called from init, reads the filters from this
     * state.
     */
    private val _state = MutableStateFlow(TrendExplorerState(filters = restoredFilters()))
    val state: StateFlow<TrendExplorerState> = _state.asStateFlow()
    /**
     * The request currently writing to the state; each new request cancels it first.
     */
    private var requestJob: Job? = null
    init { refresh() }

    fun refresh() {
        // Forces page 1 whatever page was last reached. The state keeps its old filters until the
        // new page arrives.
        val filters = _state.value.filters.copy(page = 1)
        requestJob?.cancel()
        requestJob = viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, loadingMore = false, loadMoreError = null, error = null)
            runCatching {
                // Runs both fetches concurrently, and await rethrows whichever fails, so a single
                // failure turns the whole refresh into an error.
                supervisorScope {
                    val facetsRequest = async { repository.facets() }
                    val pageRequest = async { repository.search(filters) }
                    facetsRequest.await() to pageRequest.await()
                }
            }
                .onSuccess { (facets, page) ->
                    _state.value = _state.value.copy(loading = false, facets = facets, filters = filters, items = page.items, hasMore = page.hasMore, loadingMore = false)
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    // A CancellationException was rethrown just above, so a refresh replaced by a
                    // newer request never shows this error.
                    _state.value = _state.value.copy(loading = false, loadingMore = false, hasMore = false, error = "دریافت تحلیل روند ممکن نشد")
                }
        }
    }

    fun loadMore() {
        val current = _state.value
        // Also blocks repeated scroll events, because loadingMore is set to true below before the
        // coroutine starts.
        if (current.loading || current.loadingMore || !current.hasMore) return
        val nextFilters = current.filters.copy(page = current.filters.page + 1)
        requestJob?.cancel()
        // Set synchronously, so a second call made before the launch runs already sees loadingMore
        // and returns.
        _state.value = current.copy(loadingMore = true, loadMoreError = null)
        requestJob = viewModelScope.launch {
            runCatching { repository.search(nextFilters) }
                .onSuccess { page ->
                    val latest = _state.value
                    // The page number advances only on success. For example, if page 2 fails, the
                    // filters stay at page 1 and the next attempt asks for page 2 again.
                    _state.value = latest.copy(items = latest.items + page.items, filters = nextFilters, hasMore = page.hasMore, loadingMore = false)
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    _state.value = _state.value.copy(loadingMore = false, loadMoreError = "دریافت صفحه بعد ممکن نشد")
                }
        }
    }

    fun onViewportChanged(lastVisibleIndex: Int, totalItems: Int) {
        // After a failed page, scrolling no longer retries; loadMore has to be called directly.
        if (_state.value.loadMoreError == null && catalogViewportNeedsPage(lastVisibleIndex, totalItems)) loadMore()
    }

    fun showFilters() { _state.value = _state.value.copy(filtersVisible = true) }
    fun hideFilters() { _state.value = _state.value.copy(filtersVisible = false) }
    fun applyFilters(filters: TrendFilters) {
        // The global mode always uses TREND sorting, whatever sort was passed in.
        val normalized = if (filters.mode == TrendMode.GLOBAL_FILTER) {
            filters.copy(sort = TrendSort.TREND, page = 1)
        } else {
            filters.copy(page = 1)
        }
        persist(normalized)
        // Written before refresh because refresh takes its filters from this state.
        _state.value = _state.value.copy(filters = normalized)
        refresh()
    }

    /**
     * The page number is not saved.
     */
    private fun persist(filters: TrendFilters) {
        savedState["trend.mode"] = filters.mode.name
        savedState["trend.contentType"] = filters.contentType.name
        savedState["trend.country"] = filters.productionCountry
        savedState["trend.language"] = filters.originalLanguage
        savedState["trend.genre"] = filters.genre
        savedState["trend.window"] = filters.window
        savedState["trend.sort"] = filters.sort.name
    }

    /**
     * Missing or unrecognised saved values fall back to the global mode, all content types, TREND
     * sorting and a "24h" window.
     */
    private fun restoredFilters(): TrendFilters = TrendFilters(
        mode = savedState.get<String>("trend.mode").enumValueOrDefault(TrendMode.GLOBAL_FILTER),
        contentType = savedState.get<String>("trend.contentType").enumValueOrDefault(TrendContentType.ALL),
        productionCountry = savedState["trend.country"],
        originalLanguage = savedState["trend.language"],
        genre = savedState["trend.genre"],
        window = savedState["trend.window"] ?: "24h",
        sort = savedState.get<String>("trend.sort").enumValueOrDefault(TrendSort.TREND)
    )

    // Falls back to the given default when the stored name is missing or unknown.
    private inline fun <reified T : Enum<T>> String?.enumValueOrDefault(default: T): T =
        runCatching { if (this != null) enumValueOf<T>(this) else default }.getOrDefault(default)
}
