/*
 * Holds the streaming app's main screen state in one StateFlow and fills it from the movie
 * repository and the optional local search store. Login, home refresh and search setup each run in
 * viewModelScope and write back only through mutableState.update. Revision counters are captured
 * when a load starts and checked before its results are applied, so an older load cannot overwrite
 * a newer one. A successful login reloads both search data and the home feed, and a rate-limited
 * login blocks further attempts until its countdown ends.
 */
package com.example.streamingapp.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.auth.SearchStore
import com.example.streamingapp.domain.model.SavedCatalogSlider
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import com.example.streamingapp.presentation.auth.persianAuthErrorMessage

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

import retrofit2.HttpException

class MainViewModel(
    private val repository: MovieRepository,
    private val searchStore: SearchStore? = null,
    private val eventRepository: UserEventRepository? = null,
) : ViewModel() {
    /**
     * isLoggedIn is read from the repository once at construction; after that, only login changes
     * it here.
     */
    private val mutableState = MutableStateFlow(
        StreamingUiState(
            isLoggedIn = repository.isLoggedIn(),
        ),
    )
    val state: StateFlow<StreamingUiState> = mutableState.asStateFlow()
    private var queryRevision = 0L
    private var authenticationRevision = 0L
    /**
     * Bumped by each loadSearchExperience call; a running load applies results only while its
     * captured value still matches.
     */
    private var searchLoadRevision = 0L
    private var homeRefreshJob: Job? = null
    private var peopleSearchJob: Job? = null

    /**
     * A logged-out start loads nothing; login triggers both loads after it succeeds.
     */
    init {
        if (repository.isLoggedIn()) {
            refreshHome()
            loadSearchExperience()
        }
    }

    /**
     * Any failure while tracking is swallowed by runCatching, so leaving playback never shows an
     * error.
     */
    fun trackPlaybackExit(repository: UserEventRepository, event: UserEvent) {
        viewModelScope.launch {
            runCatching { repository.track(event) }
        }
    }

    fun reportMovie(movieId: String, reasonCode: String, events: UserEventRepository) {
        viewModelScope.launch {
            runCatching {
                // check throws when the repository returns false, so the event is not tracked and
                // onFailure shows the fallback message.
                check(repository.reportMovie(movieId, reasonCode)) { "گزارش ثبت نشد" }
                events.track(
                    UserEvent(
                        UserEventType.MOVIE_REPORTED,
                        movieId = movieId,
                        metadata = mapOf("reasonCode" to reasonCode),
                    ),
                )
            }.onFailure { throwable ->
                mutableState.update { it.copy(error = persianUserError(throwable, "گزارش ثبت نشد")) }
            }
        }
    }

    private fun loadSearchExperience() {
        val generation = ++searchLoadRevision
        // The cached filters, queries and titles are applied at once, before any network call, so
        // the screen has content while syncing.
        val filters = searchStore?.getSavedFilters().orEmpty()
        mutableState.update {
            it.copy(
                recentQueries = searchStore?.getRecentQueries().orEmpty(),
                recentTitles = searchStore?.getRecentTitles().orEmpty(),
                savedFilterSliders = filters.map(::SavedCatalogSlider),
            )
        }
        viewModelScope.launch {
            // Results are applied only while this is still the latest search load.
            runCatching { repository.getSavedFilters() }.onSuccess { remote ->
                if (generation == searchLoadRevision) {
                        remote.forEach { filter ->
                                searchStore?.saveFilter(filter)
                            }; mutableState.update { it.copy(savedFilters = remote, savedFilterSliders = remote.map(::SavedCatalogSlider)) }
                    }
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (generation == searchLoadRevision) {
                        // An error already on screen is kept; this message appears only when no
                        // other error is set.
                        mutableState.update { current -> current.copy(error = current.error ?: persianUserError(throwable, "فیلترهای ذخیره‌شده همگام نشدند")) }
                    }
            }
            runCatching { repository.getSearchCapabilities() }.onSuccess { remote ->
                if (generation == searchLoadRevision) {
                        searchStore?.saveSearchCapabilities(remote)
                        mutableState.update { it.copy(capabilities = remote, capabilitiesUnavailable = false) }
                    }
            }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    // A failed capabilities request clears any previous capabilities and marks
                    // them unavailable.
                    if (generation == searchLoadRevision) { mutableState.update { it.copy(capabilities = null, capabilitiesUnavailable = true) } }
                }
            // One page-1 request per cached filter runs concurrently, and a failed request yields
            // null rather than failing the whole batch.
            val sliderData = filters.map { filter ->
                async { runCatching { repository.getMovies(filter.toSearchRequest(), page = 1) }.getOrNull() }
            }.awaitAll()
            if (generation == searchLoadRevision) {
                    mutableState.update { current ->
                        val loaded = filters.mapIndexedNotNull { index, filter -> sliderData.getOrNull(index)?.let { page -> SavedCatalogSlider(filter, page.items) } }
                        val current = current.copy(savedFilterSliders = loaded)
                        current
                    }
                }
        }
    }

    fun refreshHome() {
        if (!state.value.isLoggedIn) return
        // The captured revision is compared in isCurrent, so a result is discarded if
        // authentication changed while loading.
        val generation = authenticationRevision
        // Cancelling the previous refresh leaves only the latest one able to write home state.
        homeRefreshJob?.cancel()
        homeRefreshJob = viewModelScope.launch {
            failSoftAsyncLoad(
                showError = { current -> mutableState.update { state -> state.copy(homeLoading = true, homeError = null) } },
                load = {
                    supervisorScope {
                        // All five requests start before any await, so they run in parallel; the
                        // awaits then run in this fixed order, and the first failing one throws
                        // out of supervisorScope.
                        val allMoviesRequest = async { repository.getMovies(page = 1) }
                        val popularRequest = async { repository.getMostWatched() }
                        val recommendationsRequest = async { repository.getRecommendations() }
                        val continueRequest = async { repository.getContinueWatching() }
                        val categoriesRequest = async { repository.getCategories() }
                        val allMovies = allMoviesRequest.await()
                        val popular = popularRequest.await()
                        val recommendations = recommendationsRequest.await()
                        val continueWatching = continueRequest.await()
                        val categories = categoriesRequest.await()
                        HomeData(false, null, allMovies, popular, recommendations, continueWatching, categories, null, null, null)
                    }
                },
                applyLoading = { current, loading -> current.copy(homeLoading = loading) },
                applyError = { current, message -> current.copy(homeError = message) },
                applyData = { current, data -> current.applyHome(data) },
                // A login or logout since the refresh started makes its result stale.
                isCurrent = { generation == authenticationRevision },
            )
        }
    }

    fun login(email: String, password: String, onDone: (() -> Unit)? = null) {
        // While a rate-limit countdown is running, login calls are ignored.
        if (state.value.loginRetrySeconds > 0) return
        viewModelScope.launch {
            mutableState.update { it.copy(isLoading = true, error = null) }
            try {
                repository.login(email, password)
                // isLoggedIn must be true before refreshHome runs, because refreshHome returns
                // early otherwise.
                mutableState.update { it.copy(isLoggedIn = true, isLoading = false, loginRetrySeconds = 0) }
                loadSearchExperience()
                refreshHome()
                onDone?.invoke()
            } catch (exception: Exception) {
                // Only an HTTP 429 with an integer Retry-After header sets a wait, clamped to 1–60
                // seconds: "90" gives 60 and "0" gives 1, while a missing or non-numeric header,
                // or any other error, gives 0.
                val retryAfter = (exception as? HttpException)?.takeIf { httpException -> httpException.code() == 429 }?.response()?.headers()?.get("Retry-After")?.toIntOrNull()?.coerceIn(1, 60) ?: 0
                mutableState.update { current ->
                    current.copy(isLoading = false, error = persianAuthErrorMessage(exception), loginRetrySeconds = retryAfter)
                }
                // Count down the server-requested wait, one second at a time.
                repeat(retryAfter) {
                    delay(1_000)
                    // Each tick lowers the count by one and never below zero, so it reaches zero
                    // after retryAfter seconds and login is accepted again.
                    mutableState.update { current -> current.copy(loginRetrySeconds = (current.loginRetrySeconds - 1).coerceAtLeast(0)) }
                }
            }
        }
    }
}
