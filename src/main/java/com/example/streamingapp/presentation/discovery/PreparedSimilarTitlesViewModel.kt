/*
 * Pages prepared similar titles for one title into a single StateFlow of UI state. load resets
 * paging, fetches page 1 and keeps its generation id, which loadNextPage sends with each later
 * page number before merging the results into the held lists. Every load increments loadRevision,
 * and each reply checks the revision it captured, so results for a superseded load are dropped. An
 * optional coordinator triggers reloads and is told when a first page arrives.
 */
package com.example.streamingapp.presentation.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.discovery.PreparedSimilarTitles
import com.example.streamingapp.domain.discovery.SimilarTitleItem
import com.example.streamingapp.domain.repository.RecommendationRepository
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Owns prepared similar-title pages for one title at a time. */
class PreparedSimilarTitlesViewModel(
    private val repository: RecommendationRepository,
    private val refreshCoordinator: RecommendationRefreshCoordinator? = null,
) : ViewModel() {
    private val _state = MutableStateFlow(PreparedSimilarTitlesUiState())
    val state: StateFlow<PreparedSimilarTitlesUiState> = _state.asStateFlow()

    /**
     * Null until the first load; while null, loadNextPage and coordinator refreshes do nothing.
     */
    private var activeTitleUid: String? = null
    private var generationId: String? = null
    private var nextPage = 1
    private var loadJob: Job? = null
    private var moreJob: Job? = null
    /**
     * Bumped only by load; a reply whose captured value differs returns without touching state.
     */
    private var loadRevision = 0L

    init {
        refreshCoordinator?.let { coordinator ->
            viewModelScope.launch {
                // Reload the active title whenever the refresh revision changes after the initial value.
                coordinator.state.map { refreshState -> refreshState.revision }
                    .distinctUntilChanged().drop(1).collect { load(activeTitleUid ?: return@collect) }
            }
        }
    }

    fun load(publicTitleUid: String) {
        activeTitleUid = publicTitleUid
        loadJob?.cancel()
        moreJob?.cancel()
        generationId = null
        nextPage = 1
        // A reply captured at revision 3 is ignored once a newer load has made loadRevision 4.
        val revision = ++loadRevision
        loadJob = viewModelScope.launch {
            _state.update { state -> state.copy(isLoading = true, isLoadingMore = false, hasMore = false, titles = PreparedSimilarTitles(), error = null) }
            runCatching { repository.getPreparedSimilarTitlesPage(publicTitleUid, page = 1) }.onSuccess { page ->
                if (revision != loadRevision) return@launch
                // Later pages are requested with this generation id, starting at page 2.
                generationId = page.generationId
                nextPage = 2
                _state.update { state -> state.copy(isLoading = false, hasMore = page.hasMore, titles = page.titles) }
                // An empty first page that reports more continues at once; isLoading is already
                // false here, so the loadNextPage guard lets it through.
                if (page.hasMore && page.titles.personalized.isEmpty() && page.titles.generic.isEmpty()) loadNextPage()
                // Sends the snapshot version of the first item, personalized before generic, or
                // null when both lists are empty.
                refreshCoordinator?.markFetchCompleted((page.titles.personalized + page.titles.generic).firstOrNull()?.item?.attribution?.snapshotVersion)
            }.onFailure { cause -> if (revision != loadRevision) return@launch
                _state.update { state -> state.copy(isLoading = false, error = cause.persianUserError()) }
            }
        }
    }

    fun loadNextPage() {
        val titleUid = activeTitleUid ?: return
        val current = _state.value
        // Allows one page fetch at a time, never during an initial load and never past the last
        // page.
        if (current.isLoading || current.isLoadingMore || !current.hasMore) return
        val revision = loadRevision
        val page = nextPage
        moreJob = viewModelScope.launch {
            _state.update { state -> state.copy(isLoadingMore = true, error = null) }
            runCatching { repository.getPreparedSimilarTitlesPage(titleUid, page, generationId) }.onSuccess { loaded ->
                if (revision != loadRevision) return@launch
                val combined = _state.value.titles
                _state.update { state -> state.copy(isLoadingMore = false, hasMore = loaded.hasMore, titles = combined.copy(generic = merge(combined.generic, loaded.titles.generic), personalized = merge(combined.personalized, loaded.titles.personalized))) }
                nextPage = page + 1
                // Keeps fetching while the merged lists are still empty and more pages exist.
                if (loaded.hasMore && _state.value.titles.personalized.isEmpty() && _state.value.titles.generic.isEmpty()) loadNextPage()
            }.onFailure { cause -> if (revision != loadRevision) return@launch
                // Shown titles and nextPage stay unchanged, so a retry asks for the same page.
                _state.update { state -> state.copy(isLoadingMore = false, error = cause.persianUserError()) }
            }
        }
    }

    /**
     * Keeps the first item for each contentKey, so an item repeated on a later page stays at its
     * earlier position.
     */
    private fun merge(current: List<SimilarTitleItem>, next: List<SimilarTitleItem>): List<SimilarTitleItem> =
        (current + next).distinctBy { item -> item.item.content.contentKey }
}
