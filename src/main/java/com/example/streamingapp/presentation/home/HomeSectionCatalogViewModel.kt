/*
 * Runs a paged, sortable, filterable catalog of section items and publishes it through one state
 * flow. Sort and filter changes, reload and retry all go through reload, which cancels the running
 * job and clears data before fetching page 1. more and viewport changes fetch the next page. Each
 * load takes a revision token, and only the newest request may write its result or error back.
 */
package com.example.streamingapp.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.HomeSectionFilters
import com.example.streamingapp.domain.model.HomeSectionPage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class HomeSectionCatalogViewModel(
    initialSort: String = "newest",
    initialFilters: HomeSectionFilters = HomeSectionFilters(),
    private val fetchPage: suspend (
        page: Int,
        sort: String,
        filters: HomeSectionFilters,
        generationId: String?
    ) -> HomeSectionPage
) : ViewModel() {
    /**
     * For fetchers that take no generation id; the default sort and empty filters are used.
     */
    constructor(
        fetch: suspend (
            page: Int,
            sort: String,
            filters: HomeSectionFilters
        ) -> HomeSectionPage
    ) : this(
        initialSort = "newest",
        initialFilters = HomeSectionFilters(),
        fetchPage = { page, sort, filters, _ -> fetch(page, sort, filters) }
    )

    private val mutable = MutableStateFlow(HomeSectionCatalogState(sort = initialSort, filters = initialFilters))
    val state: StateFlow<HomeSectionCatalogState> = mutable.asStateFlow()
    /**
     * Bumped on every load, so a finished request whose token no longer matches is dropped and
     * cannot overwrite newer state.
     */
    private var revision = 0L
    private var generationExpired = false
    private var job: Job? = null

    fun sort(value: String) {
        // Picking the current sort again does nothing, so no reload runs.
        if (value == state.value.sort) return
        mutable.value = state.value.copy(sort = value)
        reload()
    }

    fun applyFilters(filters: HomeSectionFilters) {
        mutable.value = state.value.copy(filters = filters)
        reload()
    }

    fun reload() { job?.cancel(); generationExpired = false; mutable.value = state.value.copy(data = null); load(1) }

    fun more() {
        val data = state.value.data ?: return
        // Example: with page 2 of lastPage 3 it loads page 3; on page 3 it does nothing. While
        // loading, no second page request starts.
        if (!state.value.loading && data.page < data.lastPage) load(data.page + 1)
    }

    fun onViewportChanged(lastVisibleIndex: Int, totalItems: Int) {
        // While an error is shown, scrolling does not retry the page.
        if (catalogViewportNeedsPage(lastVisibleIndex, totalItems) && state.value.error == null) more()
    }

    fun retry() { if (state.value.data != null && !generationExpired) more() else reload() }

    private fun load(page: Int) {
        val token = ++revision
        // Snapshot of the state used for this request's sort, filters and generation id.
        val request = state.value
        mutable.value = state.value.copy(loading = true, error = null)
        job = viewModelScope.launch {
            try {
                // Page 1 starts a fresh generation; later pages reuse the generation id of the
                // data shown.
                val generationId = if (page == 1) null else request.data?.generationId
                val result = fetchPage(page, request.sort, request.filters, generationId)
                if (token != revision) return@launch
                val items = if (page == 1) result.items
                else (state.value.data?.items.orEmpty() + result.items).let { it.distinctBy { item -> "${item.movie.type}:${item.movie.id}" } }
                mutable.value = state.value.copy(data = result.copy(items = items), loading = false)
            } catch (error: CancellationException) { throw error }
            catch (error: Exception) {
                if (token == revision) {
                    // A 409 means the page generation expired; retry then reloads from page 1.
                    generationExpired = (error as? HttpException)?.code() == 409
                    mutable.value = state.value.copy(
                        loading = false,
                        error = if (generationExpired) "نسل پیشنهادها به‌روز شده است؛ برای دریافت فهرست جدید دوباره تلاش کنید."
                        else error.persianUserError("دریافت عنوان‌های سکشن انجام نشد؛ دوباره تلاش کنید.")
                    )
                }
            }
        }
    }
}
