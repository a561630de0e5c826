/*
 * Holds the screen's UI state in a single StateFlow and changes it only through `update` on the
 * private mutable flow, so readers always see whole snapshots. Recent queries and saved catalog
 * sliders are read from the optional search store at construction and written back to it whenever
 * they change. People lookups, saved-slider movie loads and playlist loads run as coroutines in
 * the ViewModel scope and publish their results or an error message into the same state. Without a
 * store, nothing is persisted and the lists start empty.
 */
package com.example.streamingapp.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.auth.SearchStore
import com.example.streamingapp.domain.model.CatalogFilter
import com.example.streamingapp.domain.model.SavedCatalogFilter
import com.example.streamingapp.domain.model.SavedCatalogSlider
import com.example.streamingapp.domain.repository.MovieRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(
    private val repository: MovieRepository,
    private val searchStore: SearchStore? = null,
    initialSearchType: String = "all",
) : ViewModel() {
    private val initialCategories = emptyList<String>()
    /**
     * Read once at construction; later changes come from re-reading the store after each push.
     */
    private val initialRecentQueries = searchStore?.getRecentQueries().orEmpty()
    /**
     * Holds the pending people lookup so that each new call cancels the one before it.
     */
    private var peopleSearchJob: Job? = null
    /**
     * Sliders are rebuilt from stored definitions with empty movie lists, because no filter query
     * is run at startup.
     */
    private val mutableState = MutableStateFlow(
        StreamingUiState(
            recentQueries = initialRecentQueries,
            savedCatalogSliders = searchStore?.getSavedFilters().orEmpty().map { definition ->
                SavedCatalogSlider(definition = definition, movies = emptyList())
            },
            searchType = initialSearchType,
            recommendations = emptyList(),
            trending = emptyList(),
            onboardingRequired = false,
            catalogCategories = initialCategories,
        ),
    )
    val state: StateFlow<StreamingUiState> = mutableState.asStateFlow()

    fun recordSearchQuery(query: String) {
        val normalized = query.trim()
        searchStore?.pushRecentQuery(normalized)
        // Recent queries are re-read from the store rather than edited locally, so the ordering
        // and limits the store applies show up as they are.
        mutableState.update { it.copy(recentQueries = searchStore?.getRecentQueries().orEmpty()) }
    }

    fun searchCatalogPeople(query: String) {
        peopleSearchJob?.cancel()
        // Queries shorter than two characters after trimming, such as "a ", clear the people list
        // without a request; the earlier job is already cancelled by then.
        if (query.trim().length < 2) {
            mutableState.update {
                it.copy(catalogFilterOptions = it.catalogFilterOptions.copy(people = emptyList()))
            }
            return
        }
        peopleSearchJob = viewModelScope.launch {
            // Debounce typing before querying the repository
            delay(300)
            try {
                val matches = repository.searchCatalogPeople(query.trim())
                mutableState.update {
                    it.copy(catalogFilterOptions = it.catalogFilterOptions.copy(people = matches))
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(errorMessage = "دریافت عوامل تولید ناموفق بود")
                }
            }
        }
    }

    fun saveCatalogSlider(title: String, filter: CatalogFilter) {
        val sliderTitle = title.trim()
        if (sliderTitle.isBlank()) return
        val saved = SavedCatalogFilter(
            id = UUID.randomUUID().toString(),
            title = sliderTitle,
            filter = filter,
        )
        // The definition is persisted right away from the current state, before its movies load,
        // so it stays stored even if the fetch fails.
        searchStore?.setSavedFilters(
            state.value.savedCatalogSliders.map { it.definition } + saved,
        )
        viewModelScope.launch {
            // A failed filter query yields a slider with no movies rather than an error message.
            val movies = runCatching { repository.filterMovies(filter) }.getOrDefault(emptyList())
            mutableState.update {
                it.copy(
                    savedCatalogSliders = it.savedCatalogSliders +
                        SavedCatalogSlider(saved, movies),
                )
            }
        }
    }

    fun removeCatalogSlider(id: String) {
        // The remaining sliders are computed once and used for both the store and the state, so
        // the two match.
        val sliders = state.value.savedCatalogSliders.filterNot { it.definition.id == id }
        searchStore?.setSavedFilters(sliders.map { it.definition })
        mutableState.update { it.copy(savedCatalogSliders = sliders) }
    }

    fun setSearchType(type: String?) {
        mutableState.update {
            it.copy(
                searchType = type,
                catalogFilter = it.catalogFilter.copy(searchType = type),
            )
        }
        // Re-runs the current query so that the shown results follow the new search type.
        if (state.value.searchQuery.isNotBlank()) {
            search(state.value.searchQuery)
        }
    }

    /**
     * The default is read from the state when the call is made.
     */
    fun loadPlaylists(movieId: String? = state.value.selectedMovieId) {
        viewModelScope.launch {
            try {
                val playlists = repository.getPlaylists(movieId)
                mutableState.update {
                    it.copy(
                        playlists = playlists,
                        errorMessage = null,
                    )
                }
            } catch (error: Exception) {
                // On failure the earlier playlists stay in the state and only the error message
                // changes.
                mutableState.update {
                    it.copy(
                        errorMessage = persianUserError(
                            error,
                            "پلی‌لیست‌ها دریافت نشدند؛ دوباره تلاش کنید.",
                        ),
                    )
                }
            }
        }
    }

}
