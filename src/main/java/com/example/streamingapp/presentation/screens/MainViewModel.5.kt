/*
 * Holds the search and catalog-browsing screen state in one StateFlow and updates it from
 * repository calls launched in viewModelScope. search and applyCatalogFilter each increment
 * queryRevision before starting work, and asynchronous results are applied only while their
 * captured revision still matches, so responses to superseded queries are dropped. loadMoreSearch
 * appends cursor-based pages to the query the state currently holds. Result clicks feed the
 * optional SearchStore history and the optional event tracker, and after each click the state's
 * recent lists are re-read from the store.
 */
package com.example.streamingapp.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.auth.SearchStore
import com.example.streamingapp.domain.model.CatalogFilter
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.RecentSearchTitle
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel() : ViewModel() {
    /**
     * loadMoreSearch snapshots this when a request starts and discards the result if the value
     * differs when the response arrives.
     */
    private var authenticationRevision: Long = 0L

    private val repository: MovieRepository = di.movieRepository
    private val searchStore: SearchStore? = di.searchStore
    /**
     * Incremented by every new search or filter; a pending page or filter result whose captured
     * value no longer equals this is ignored.
     */
    private var queryRevision: Long = 0L
    /**
     * Seeded with the stored history when a SearchStore exists; otherwise both recent lists start
     * empty.
     */
    private val mutableState = MutableStateFlow(StreamingUiState(
        recentSearches = searchStore?.getRecentQueries() ?: emptyList(),
        recentSearchTitles = searchStore?.getRecentTitles() ?: emptyList(),
    ))
    val state: StateFlow<StreamingUiState> = mutableState.asStateFlow()
    /**
     * If obtaining the repository throws, the field is null and tracking is skipped, because every
     * use goes through a safe call.
     */
    private val eventRepository: UserEventRepository? = try {
        di.userEventRepository
    } catch (_: Exception) {
        null
    }

    fun search(query: String) {
        val revision = ++queryRevision
        val authenticationSnapshot = authenticationRevision
        val searchType = state.value.searchType
        mutableState.update {
            // Old results are kept only when the query is unchanged, so repeating a search does
            // not blank the list; the cursor is cleared so loadMoreSearch returns early until a
            // new cursor is set.
            it.copy(
                searchQuery = query,
                searchResults = if (it.searchQuery == query) it.searchResults else emptyList(),
                searchNextCursor = null,
                catalogFilter = it.catalogFilter.copy(query = query),
                isLoadingMoreSearch = false,
            )
        }
        viewModelScope.launch {
            runSearch(query, searchType, revision, authenticationSnapshot)
        }
    }

    fun loadMoreSearch() {
        val snapshot = state.value
        // Returns when there is no further page or a page is already loading, so at most one page
        // request runs at a time.
        val cursor = snapshot.searchNextCursor ?: return
        if (snapshot.isLoadingMoreSearch) return
        val revision = queryRevision
        val authenticationSnapshot = authenticationRevision
        mutableState.update { it.copy(isLoadingMoreSearch = true) }
        viewModelScope.launch {
            try {
                val page = repository.searchMoviePage(
                    snapshot.searchQuery.trim(),
                    snapshot.searchType,
                    cursor,
                )
                // Ignore pages that arrive after a newer query or a sign-in change.
                if (revision == queryRevision && authenticationSnapshot == authenticationRevision) {
                    mutableState.update {
                        // Pages may overlap, so items are deduplicated by type and id with the
                        // first copy kept: existing [A, B] plus page [B, C] gives [A, B, C].
                        val merged = (it.searchResults + page.items)
                            .distinctBy { movie -> movie.type to movie.id }
                        // A next cursor equal to the one just used becomes null, which ends paging
                        // instead of requesting the same page again and again.
                        it.copy(
                            searchResults = merged,
                            searchNextCursor = page.nextCursor?.takeIf { next -> next != cursor },
                            isLoadingMoreSearch = false,
                            error = null,
                        )
                    }
                }
            } catch (e: Exception) {
                // A failed superseded request leaves the flags alone, since the newer search or
                // filter already reset isLoadingMoreSearch.
                if (revision == queryRevision && authenticationSnapshot == authenticationRevision) {
                    mutableState.update {
                        it.copy(isLoadingMoreSearch = false, error = persianUserError(e, "دریافت ادامهٔ نتایج ناموفق بود؛ دوباره تلاش کنید."))
                    }
                }
            }
        }
    }

    fun applyCatalogFilter(filter: CatalogFilter) {
        val revision = ++queryRevision
        // Clearing results and cursor up front stops loadMoreSearch from paging the previous query
        // while the filter runs.
        mutableState.update {
            it.copy(
                isCatalogLoading = true,
                searchResults = emptyList(),
                searchNextCursor = null,
                isLoadingMoreSearch = false,
                searchQuery = filter.query,
                catalogFilter = filter,
            )
        }
        viewModelScope.launch {
            runCatching {
                repository.filterMovies(filter)
            }.onSuccess { results ->
                mutableState.update {
                    // The revision is checked inside update, so a newer search or filter started
                    // in the meantime keeps its own results.
                    if (revision == queryRevision) {
                        it.copy(searchResults = results, isCatalogLoading = false, error = null)
                    } else {
                        it
                    }
                }
            }.onFailure { error ->
                mutableState.update {
                    if (revision == queryRevision) {
                        it.copy(
                            isCatalogLoading = false,
                            error = persianUserError(error, "اعمال فیلتر ناموفق بود"),
                        )
                    } else {
                        it
                    }
                }
            }
        }
    }

    fun openCategory(categoryId: String) {
        // Opens a category as a catalog filter sorted by newest, with no query and this single
        // category.
        applyCatalogFilter(CatalogFilter(sort = "newest", categoryIds = setOf(categoryId)))
    }

    fun recordSearchClick(movie: Movie) {
        val query = state.value.searchQuery.trim()
        // Tracked only for a trimmed query of at least two characters, a movie or series, and a
        // click on an item still in the current results; a query of "a" records no event.
        val tracksTypedQuery = query.length >= 2 && movie.type in setOf("movie", "series") && state.value.searchResults.any { it.id == movie.id && it.type == movie.type }
        if (tracksTypedQuery) {
            viewModelScope.launch {
                eventRepository?.track(
                    UserEvent(
                        eventType = UserEventType.SEARCH,
                        movieId = movie.id,
                        metadata = mapOf(
                            "query" to query.take(250),
                            "surface" to "catalog_search",
                            "action" to "result_click",
                            "contentType" to movie.type,
                        ),
                    ),
                )
            }
        }
        // The query goes into history whenever it is non-blank, even when the click is not
        // tracked.
        if (query.isNotBlank()) {
            searchStore?.pushRecentQuery(query)
        }
        // The clicked title is always pushed, including when the query is empty.
        searchStore?.pushRecentTitle(
            RecentSearchTitle(
                contentId = movie.id,
                title = movie.title,
                posterUrl = movie.posterUrl,
                releaseYear = movie.releaseYear,
                contentType = movie.type,
            ),
        )
        // Lists are re-read from the store rather than edited locally, so the state shows whatever
        // ordering and limits the store applies.
        mutableState.update {
            it.copy(
                recentSearches = searchStore?.getRecentQueries() ?: emptyList(),
                recentSearchTitles = searchStore?.getRecentTitles() ?: emptyList(),
            )
        }
    }

    fun clearSearchHistory() {
        searchStore?.clearRecent()
        // Both lists are set to empty directly; when there is no store, only the in-memory state
        // is cleared.
        mutableState.update { it.copy(recentSearches = emptyList(), recentSearchTitles = emptyList()) }
    }

}
