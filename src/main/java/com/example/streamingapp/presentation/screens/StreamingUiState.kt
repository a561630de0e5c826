/*
 * Holds, in one immutable snapshot, everything a streaming screen draws: home rows of movies,
 * categories, search input and paged results, catalog filter choices and saved sliders, the
 * selected title and its details, playlists, and login and password-change status. Because it is a
 * data class with a default for every field, callers can start from an empty instance and make
 * each new state with copy, changing only the fields an event touches. Its generated equality lets
 * observers tell when nothing changed.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.CatalogFilter
import com.example.streamingapp.domain.model.CatalogFilterOptions
import com.example.streamingapp.domain.model.Category
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.Playlist
import com.example.streamingapp.domain.model.RecentSearchTitle
import com.example.streamingapp.domain.model.SavedCatalogFilter
import com.example.streamingapp.domain.model.SavedCatalogSlider
import com.example.streamingapp.domain.model.TitleDetails

/**
 * Calling StreamingUiState() with no arguments gives empty lists, an empty query, false flags,
 * zero retry seconds and nulls, so it means no content, no error and a logged-out user. Nothing
 * here ties related fields together, such as isLoadingMoreSearch with searchNextCursor, or
 * selectedMovie with selectedDetails. Whoever calls copy must keep those fields in step.
 */
data class StreamingUiState(
    val featured: List<Movie> = emptyList(),
    val popular: List<Movie> = emptyList(),
    val newest: List<Movie> = emptyList(),
    val recommendations: List<Movie> = emptyList(),
    val becauseYouWatched: List<Movie> = emptyList(),
    val continueWatching: List<Movie> = emptyList(),
    val history: List<Movie> = emptyList(),
    val categories: List<Category> = emptyList(),
    val searchQuery: String = "",
    val searchType: String? = null,
    val searchResults: List<Movie> = emptyList(),
    val searchNextCursor: String? = null,
    val isLoadingMoreSearch: Boolean = false,
    val recentSearchQueries: List<String> = emptyList(),
    val recentSearchTitles: List<RecentSearchTitle> = emptyList(),
    val catalogFilter: CatalogFilter = CatalogFilter(),
    val catalogFilterOptions: CatalogFilterOptions = CatalogFilterOptions(),
    val savedCatalogSliders: List<SavedCatalogSlider> = emptyList(),
    val isFiltering: Boolean = false,
    val selectedMovie: Movie? = null,
    val selectedDetails: TitleDetails? = null,
    val selectedMovieId: String? = null,
    val playlists: List<Playlist> = emptyList(),
    val isLoggedIn: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val authMessage: String? = null,
    val loginRetrySeconds: Int = 0,
    val passwordRecoveryEnabled: Boolean = false,
    val passwordChallengeId: String? = null,
    val passwordChallengeIdentifier: String? = null,
    val passwordChangeRequiresCode: Boolean = false,
    val passwordChangeChallengeId: String? = null,
    val passwordChangeEmailRequired: Boolean = false,
    val homeLoading: Boolean = false,
    val homeError: String? = null,
    val initialLoading: Boolean = true,
    val trending: List<Movie> = emptyList(),
    val onboardingRequired: Boolean = false,
    val catalogCategories: List<String> = emptyList(),
    val isCatalogLoading: Boolean = false,
    val savedFilters: List<SavedCatalogFilter> = emptyList(),
    val capabilitiesUnavailable: Boolean = false,
    val actionMessage: String? = null,
)
