/*
 * Holds the streaming app's main screen state in one StateFlow and fills it from the movie
 * repository and the optional local search store. Login, home refresh and search setup each run in
 * viewModelScope and write back only through mutableState.update. Revision counters are captured
 * when a load starts and checked before its results are applied, so an older load cannot overwrite
 * a newer one. A successful login reloads both search data and the home feed, and a rate-limited
 * login blocks further attempts until its countdown ends.
 *
 * Drives sign-up, registration-code verification and password-reset requests against
 * MovieRepository, publishing progress through a single StreamingUiState flow. Each action
 * launches in viewModelScope, sets isLoading and clears error, then awaits the
 * repository and copies the outcome into state. register and requestPasswordReset store a
 * challenge id and trimmed identifier that verifyRegistration later reads. A successful sign-in
 * runs loadSearchExperience and refreshHome before the caller's callback.
 *
 * Drives the password flows for the streaming screens: each public method launches a coroutine in
 * viewModelScope, calls the matching MovieRepository method and folds the result into one
 * StreamingUiState. All three set isLoading before the call and clear it on both success and
 * failure. resetPassword relies on passwordChallengeIdentifier and passwordChallengeId already
 * being in state.
 *
 * Holds the streaming screen's UI state in one StateFlow and changes it in response to account
 * actions and movie selection. Most methods first apply a synchronous update, then launch a
 * coroutine in viewModelScope that calls MovieRepository and merges the result back with update.
 * Callers observe state rather than receiving return values. Logout and loss of authentication
 * discard the whole state and start again from a fresh StreamingUiState.
 *
 * Holds the search and catalog-browsing screen state in one StateFlow and updates it from
 * repository calls launched in viewModelScope. search and applyCatalogFilter each increment
 * queryRevision before starting work, and asynchronous results are applied only while their
 * captured revision still matches, so responses to superseded queries are dropped. loadMoreSearch
 * appends cursor-based pages to the query the state currently holds. Result clicks feed the
 * optional SearchStore history and the optional event tracker, and after each click the state's
 * recent lists are re-read from the store.
 *
 * Holds the screen's UI state in a single StateFlow and changes it only through `update` on the
 * private mutable flow, so readers always see whole snapshots. Recent queries and saved catalog
 * sliders are read from the optional search store at construction and written back to it whenever
 * they change. People lookups, saved-slider movie loads and playlist loads run as coroutines in
 * the ViewModel scope and publish their results or an error message into the same state. Without a
 * store, nothing is persisted and the lists start empty.
 *
 * Holds the streaming screen's UI state in a StateFlow and runs playlist create, save, delete,
 * post and search actions through MovieRepository in viewModelScope coroutines. Each action either
 * reloads playlists with loadPlaylists or edits the playlists list in place. A failure does not
 * propagate: it is turned by persianUserError, with a per-action fallback text, into actionMessage
 * on the state. savePlaylist and addPlaylistCreatorPost also report success or failure through an
 * onSaved callback.
 *
 * Each action launches a coroutine in viewModelScope, makes one MovieRepository write and, only if
 * it returns, refreshes the affected data through loadPlaylists or selectMovie. Failures go
 * through persianUserError with a per-action fallback text into the error field of mutableState.
 * Nothing is rethrown to the caller.
 *
 * Playlist, review and watch-progress actions run in the view model scope and report failures
 * through the UI state.
 */
package com.example.streamingapp.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.auth.SearchStore
import com.example.streamingapp.domain.model.CatalogFilter
import com.example.streamingapp.domain.model.CatalogFilterOptions
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.RecentSearchTitle
import com.example.streamingapp.domain.model.SavedCatalogFilter
import com.example.streamingapp.domain.model.SavedCatalogSlider
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import com.example.streamingapp.presentation.auth.persianAuthErrorMessage
import com.example.streamingapp.presentation.details.createPlaylistAndAddMovie
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import retrofit2.HttpException

class MainViewModel(
    internal val repository: MovieRepository,
    private val searchStore: SearchStore? = null,
    private val eventRepository: UserEventRepository? = null,
    initialSearchType: String = "all",
) : ViewModel() {
    private val initialCategories = emptyList<String>()
    /**
     * Read once at construction; later changes come from re-reading the store after each push.
     */
    private val initialRecentQueries = searchStore?.getRecentQueries().orEmpty()
    /**
     * isLoggedIn is read from the repository once at construction; after that, only login changes
     * it here. The recent lists are seeded with the stored history when a SearchStore exists;
     * otherwise they start empty. Sliders are rebuilt from stored definitions with empty movie
     * lists, because no filter query is run at startup.
     */
    internal val mutableState = MutableStateFlow(
        StreamingUiState(
            isLoggedIn = repository.isLoggedIn(),
            recentSearchQueries = initialRecentQueries,
            recentSearchTitles = searchStore?.getRecentTitles() ?: emptyList(),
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
    /**
     * Incremented by every new search or filter; a pending page or filter result whose captured
     * value no longer equals this is ignored.
     */
    internal var queryRevision = 0L
    /**
     * loadMoreSearch snapshots this when a request starts and discards the result if the value
     * differs when the response arrives.
     */
    internal var authenticationRevision = 0L
    /**
     * Bumped by each loadSearchExperience call; a running load applies results only while its
     * captured value still matches.
     */
    internal var searchLoadRevision = 0L
    private var homeRefreshJob: Job? = null
    /** The root's presence loop while signed in (keepAppPresence), which sign-out ends first. */
    internal var appPresence: Job? = null
    /**
     * Holds the pending people lookup so that each new call cancels the one before it.
     */
    private var peopleSearchJob: Job? = null
    private var currentUserId: String? = null
    private var autoPlayInFlight = false
    private val autoPlayedIds = mutableSetOf<String>()
    private var pendingAutoPlay: String? = null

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
                recentSearchQueries = searchStore?.getRecentQueries().orEmpty(),
                recentSearchTitles = searchStore?.getRecentTitles().orEmpty(),
                savedCatalogSliders = filters.map(::SavedCatalogSlider),
            )
        }
        viewModelScope.launch {
            // Results are applied only while this is still the latest search load.
            runCatching { repository.getSavedFilters() }.onSuccess { remote ->
                if (generation == searchLoadRevision) {
                        remote.forEach { filter ->
                                searchStore?.saveFilter(filter)
                            }; mutableState.update { it.copy(savedFilters = remote, savedCatalogSliders = remote.map(::SavedCatalogSlider)) }
                    }
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (generation == searchLoadRevision) {
                        // An error already on screen is kept; this message appears only when no
                        // other error is set.
                        mutableState.update { current -> current.copy(error = current.error ?: persianUserError(throwable, "فیلترهای ذخیره‌شده همگام نشدند")) }
                    }
            }
            runCatching { repository.getCatalogFilterOptions() }.onSuccess { remote ->
                if (generation == searchLoadRevision) {
                        mutableState.update { it.copy(catalogFilterOptions = remote, capabilitiesUnavailable = false) }
                    }
            }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    // A failed capabilities request clears any previous capabilities and marks
                    // them unavailable.
                    if (generation == searchLoadRevision) { mutableState.update { it.copy(catalogFilterOptions = CatalogFilterOptions(), capabilitiesUnavailable = true) } }
                }
            // One page-1 request per cached filter runs concurrently, and a failed request yields
            // null rather than failing the whole batch.
            val sliderData = filters.map { filter ->
                async { runCatching { repository.filterMovies(filter.filter) }.getOrNull() }
            }.awaitAll()
            if (generation == searchLoadRevision) {
                    mutableState.update { current ->
                        val loaded = current.savedCatalogSliders.map { slider -> sliderData.getOrNull(filters.indexOfFirst { it.id == slider.definition.id && it.filter == slider.definition.filter })?.let { page -> SavedCatalogSlider(slider.definition, page) } ?: slider }
                        val current = current.copy(savedCatalogSliders = loaded)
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
                        val allMoviesRequest = async { repository.getNewestMovies() }
                        val popularRequest = async { repository.getPopularMovies() }
                        val recommendationsRequest = async { repository.getRecommendations() }
                        val continueRequest = async { repository.getHistory() }
                        val categoriesRequest = async { repository.getCategories() }
                        val allMovies = allMoviesRequest.await()
                        val popular = popularRequest.await()
                        val recommendations = recommendationsRequest.await()
                        val continueWatching = continueRequest.await()
                        val categories = categoriesRequest.await()
                        HomeData(false, null, allMovies, popular, recommendations, continueWatching, categories, null, null, continueWatching)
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

    fun register(
        name: String,
        email: String,
        password: String,
        avatarPreset: String?,
        onDone: (() -> Unit)? = null,
        onVerificationRequired: (() -> Unit)? = null,
        username: String? = null,
    ) {
        viewModelScope.launch {
            mutableState.update { it.copy(isLoading = true, error = null) }
            try {
                val result = repository.registerAccount(name, email, password, avatarPreset, username)
                if (result.authenticated) {
                    mutableState.update { it.copy(isLoggedIn = true, isLoading = false) }
                    // Both loaders are called before onDone, so the callback fires only after they
                    // have been started.
                    loadSearchExperience()
                    refreshHome()
                    onDone?.invoke()
                } else {
                    // The account still needs a code; remember the challenge for verifyRegistration.
                    mutableState.update {
                        it.copy(
                            isLoading = false,
                            authMessage = "کد تأیید برای شما ارسال شد",
                            passwordChallengeId = result.challengeId,
                            passwordChallengeIdentifier = email.trim(),
                        )
                    }
                    onVerificationRequired?.invoke()
                }
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(isLoading = false, error = persianAuthErrorMessage(error, true))
                }
            }
        }
    }

    fun verifyRegistration(code: String, onDone: (() -> Unit)? = null) {
        // Returns silently, with no state change, unless both challenge fields are set.
        // requestPasswordReset writes the same fields, so after a reset request this sends that
        // identifier and challenge.
        val email = state.value.passwordChallengeIdentifier ?: return
        val challengeId = state.value.passwordChallengeId ?: return
        viewModelScope.launch {
            mutableState.update { it.copy(isLoading = true, error = null) }
            runCatching { repository.verifyRegistration(email, challengeId, code) }
                .onSuccess { verified ->
                    mutableState.update {
                        it.copy(
                            isLoggedIn = verified,
                            isLoading = false,
                            error = if (verified) null else "کد تأیید معتبر نیست",
                        )
                    }
                    // When the repository returns false, isAuthenticated stays false and the fixed
                    // error text is shown instead.
                    if (verified) {
                        loadSearchExperience()
                        refreshHome()
                        onDone?.invoke()
                    }
                }
                .onFailure { error ->
                    mutableState.update {
                        it.copy(isLoading = false, error = persianAuthErrorMessage(error, true))
                    }
                }
        }
    }

    fun requestPasswordReset(identifier: String, onDone: (() -> Unit)? = null) {
        viewModelScope.launch {
            mutableState.update { it.copy(isLoading = true, error = null, authMessage = null) }
            runCatching { repository.forgotPassword(identifier.trim()) }
                .onSuccess { challengeId ->
                    mutableState.update {
                        it.copy(
                            isLoading = false,
                            authMessage = "کد بازیابی ارسال شد",
                            passwordChallengeId = challengeId,
                            passwordChallengeIdentifier = identifier.trim(),
                        )
                    }
                    onDone?.invoke()
                }
                .onFailure { error ->
                    mutableState.update { it.copy(isLoading = false, error = persianAuthErrorMessage(error)) }
                }
        }
    }

    fun resetPassword(code: String, password: String, onDone: (() -> Unit)? = null) {
        // If either challenge field is null the call returns at once, without touching state or
        // invoking onDone.
        val identifier = state.value.passwordChallengeIdentifier ?: return
        val challengeId = state.value.passwordChallengeId ?: return
        viewModelScope.launch {
            // Clears old error and info text first, so a previous attempt's message never survives
            // into this one.
            mutableState.update { it.copy(isLoading = true, error = null, authMessage = null) }
            runCatching { repository.resetPassword(identifier, challengeId, code, password) }
                .onSuccess { success ->
                    mutableState.update {
                        // The Boolean result picks exactly one of error or authMessage; the other
                        // is set to null.
                        it.copy(isLoading = false,
                            error = if (success) null else "تغییر رمز تأیید نشد",
                            authMessage = if (success) "رمز عبور با موفقیت تغییر کرد" else null)
                    }
                    // onDone runs only on a true result, after the state update, so callers see
                    // the success message first.
                    if (success) onDone?.invoke()
                }
                .onFailure { error -> mutableState.update { it.copy(isLoading = false, error = persianAuthErrorMessage(error)) } }
        }
    }

    fun changePassword(currentPassword: String, newPassword: String, onDone: (() -> Unit)? = null) {
        viewModelScope.launch {
            mutableState.update {
                it.copy(isLoading = true, error = null, authMessage = null)
            }
            runCatching { repository.changePassword(currentPassword, newPassword) }.onSuccess { success ->
                mutableState.update {
                    it.copy(isLoading = false,
                        error = if (success) null else "تغییر رمز تأیید نشد",
                        authMessage = if (success) "رمز عبور با موفقیت تغییر کرد" else null)
                }
                if (success) onDone?.invoke()
            }.onFailure { error ->
                mutableState.update {
                    // Unlike the other two methods, failures here map through persianUserError
                    // with an explicit fallback message.
                    it.copy(isLoading = false, error = error.persianUserError("تغییر رمز ناموفق بود"))
                }
            }
        }
    }

    fun preparePasswordChange() {
        viewModelScope.launch {
            // Only error is cleared here; an existing authMessage stays until the success branch
            // overwrites it.
            mutableState.update { it.copy(isLoading = true, error = null) }
            runCatching { repository.preparePasswordChange() }.onSuccess { preparation ->
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        passwordChangeEmailRequired = preparation.requiresEmailCode,
                        passwordChangeChallengeId = preparation.challengeId,
                        authMessage = if (preparation.requiresEmailCode) {
                            "کد تغییر رمز به ایمیل شما ارسال شد"
                        } else {
                            // When no email code is required, authMessage is reset to null.
                            null
                        }
                    )
                }
            }.onFailure { error ->
                mutableState.update { it.copy(isLoading = false, error = persianAuthErrorMessage(error)) }
            }
        }
    }

    fun changePasswordWithCode(code: String, newPassword: String, onDone: (() -> Unit)?) {
        // Without a pending challenge id, the call returns at once and leaves the state untouched.
        val challengeId = state.value.passwordChangeChallengeId ?: return
        viewModelScope.launch {
            mutableState.update {
                it.copy(isLoading = true, error = null)
            }
            runCatching { repository.changePasswordWithCode(challengeId, code, newPassword) }
                .onSuccess { changed ->
                    mutableState.update {
                        it.copy(
                            isLoading = false,
                            authMessage = if (changed) "رمز عبور با موفقیت تغییر کرد" else null,
                            error = if (changed) null else "تغییر رمز تأیید نشد",
                        )
                    }
                    // onDone runs only after a confirmed change, and only once the success notice
                    // is already in state.
                    if (changed) {
                        onDone?.invoke()
                    }
                }
                .onFailure { error ->
                    mutableState.update {
                        it.copy(
                            isLoading = false,
                            error = persianAuthErrorMessage(error),
                        )
                    }
                }
        }
    }

    /**
     * The presence loop ends (its absent mark sent) and [beforeSignOut] runs while the session's
     * token is still held, before the remote logout.
     */
    fun logout(beforeSignOut: suspend () -> Unit = {}) {
        queryRevision += 1
        authenticationRevision += 1
        searchLoadRevision += 1
        // The state is reset before the remote call, so the UI is cleared at once even if logout
        // is slow or fails.
        mutableState.value = StreamingUiState()
        viewModelScope.launch {
            try {
                appPresence?.cancelAndJoin()
                beforeSignOut()
                repository.logout()
            } catch (ignored: Exception) {
                // The local state is cleared even when the remote logout fails.
            }
            // This replaces the whole state rather than copying it, so anything set while logout
            // was running is discarded.
            mutableState.update { StreamingUiState(initialLoading = false) }
        }
    }

    fun onAuthenticationLost() {
        queryRevision += 1
        authenticationRevision += 1
        searchLoadRevision += 1
        // Everything else is dropped; the new default state carries only this message.
        mutableState.value = StreamingUiState(
            error = "نشست شما معتبر نیست؛ دوباره وارد حساب شوید.",
        )
    }

    fun refreshPasswordRecoveryCapability() {
        // Recovery is hidden while the check runs, so a stale true is never shown.
        mutableState.update { it.copy(passwordRecoveryEnabled = false) }
        viewModelScope.launch {
            // Any failure counts as recovery being disabled.
            val enabled = runCatching { repository.passwordRecoveryEnabled() }
                .getOrDefault(false)
            mutableState.update {
                it.copy(passwordRecoveryEnabled = enabled)
            }
        }
    }

    fun clearAuthFeedback() {
        mutableState.update {
            it.copy(error = null, authMessage = null)
        }
    }

    fun selectMovie(movieId: String) {
        // The old movie and details are cleared at once and the new id is recorded, so later
        // results can be matched against it.
        mutableState.update {
            it.copy(
                selectedMovie = null,
                selectedDetails = null,
                selectedMovieId = movieId,
                error = null,
            )
        }
        viewModelScope.launch {
            try {
                val details = checkNotNull(repository.getTitleDetails(movieId))
                // Results for a movie that is no longer selected are dropped.
                mutableState.update {
                    // For example, if A is selected and then B, A's late result finds
                    // selectedMovieId equal to B and leaves the state unchanged.
                    if (it.selectedMovieId == movieId) {
                        it.copy(
                            selectedMovie = details.movie,
                            selectedDetails = details,
                            error = null,
                        )
                    } else {
                        it
                    }
                }
            } catch (cause: Exception) {
                // Coroutine cancellation is rethrown so that it stops the coroutine instead of
                // being shown as a load error.
                if (cause is CancellationException) throw cause
                // Fall back to the plain movie when its details can't be loaded.
                try {
                    val movie = repository.getMovie(movieId)
                    mutableState.update {
                        if (it.selectedMovieId == movieId) {
                            // The plain movie is shown, but the error still comes from the
                            // original details failure, not from this call.
                            it.copy(
                                selectedMovie = movie,
                                selectedDetails = null,
                                error = cause.persianUserError(),
                            )
                        } else {
                            it
                        }
                    }
                } catch (fallbackCause: Exception) {
                    mutableState.update {
                        if (it.selectedMovieId == movieId) {
                            // When both loads fail, selectedMovie stays null and only the fallback
                            // error is shown.
                            it.copy(
                                error = fallbackCause.persianUserError(),
                            )
                        } else {
                            it
                        }
                    }
                }
            }
        }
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
                        type = UserEventType.SEARCH,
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
                id = movie.id,
                title = movie.title,
                posterUrl = movie.posterUrl,
                releaseYear = movie.releaseYear,
                type = movie.type,
            ),
        )
        // Lists are re-read from the store rather than edited locally, so the state shows whatever
        // ordering and limits the store applies.
        mutableState.update {
            it.copy(
                recentSearchQueries = searchStore?.getRecentQueries() ?: emptyList(),
                recentSearchTitles = searchStore?.getRecentTitles() ?: emptyList(),
            )
        }
    }

    fun clearSearchHistory() {
        searchStore?.clearRecent()
        // Both lists are set to empty directly; when there is no store, only the in-memory state
        // is cleared.
        mutableState.update { it.copy(recentSearchQueries = emptyList(), recentSearchTitles = emptyList()) }
    }
    fun recordSearchQuery(query: String) {
        val normalized = query.trim()
        searchStore?.pushRecentQuery(normalized)
        // Recent queries are re-read from the store rather than edited locally, so the ordering
        // and limits the store applies show up as they are.
        mutableState.update { it.copy(recentSearchQueries = searchStore?.getRecentQueries().orEmpty()) }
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
                    it.copy(error = "دریافت عوامل تولید ناموفق بود")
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
        mutableState.update { it.copy(savedCatalogSliders = it.savedCatalogSliders + SavedCatalogSlider(saved, emptyList())) }
        searchStore?.setSavedFilters(
            state.value.savedCatalogSliders.map { it.definition },
        )
        viewModelScope.launch {
            // A failed filter query yields a slider with no movies rather than an error message.
            val movies = runCatching { repository.filterMovies(filter) }.getOrDefault(emptyList())
            mutableState.update {
                it.copy(
                    savedCatalogSliders = it.savedCatalogSliders.map { slider ->
                        if (slider.definition.id == saved.id) SavedCatalogSlider(saved, movies) else slider
                    },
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
                catalogFilter = it.catalogFilter.copy(contentType = type),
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
                        error = null,
                    )
                }
            } catch (error: Exception) {
                // On failure the earlier playlists stay in the state and only the error message
                // changes.
                mutableState.update {
                    it.copy(
                        error = persianUserError(
                            error,
                            "پلی‌لیست‌ها دریافت نشدند؛ دوباره تلاش کنید.",
                        ),
                    )
                }
            }
        }
    }
    /**
     * Creates a playlist without posts. A creatorReview that is null or only whitespace is sent as
     * null, so "  " becomes "" and then null.
     */
    fun createPlaylist(name: String, visibility: String, creatorReview: String?) {
        viewModelScope.launch {
            try {
                repository.createPlaylist(
                    name = name,
                    visibility = visibility,
                    creatorReview = creatorReview?.trim()?.takeIf { it.isNotEmpty() },
                )
                loadPlaylists()
            } catch (error: Exception) {
                // Only the message field changes; the existing playlists stay as they were.
                mutableState.update { it.copy(actionMessage = persianUserError(error, "پلی‌لیست ساخته نشد؛ دوباره تلاش کنید.")) }
            }
        }
    }

    /**
     * A null or blank playlistId, such as "" or " ", creates a new playlist. Any other value
     * updates that playlist (see the savePlaylist extension in MainViewModelSavePlaylist.kt).
     */
    fun savePlaylist(draft: UserPlaylistDraft, playlistId: String? = null, onSaved: (Boolean) -> Unit) {
        viewModelScope.launch {
            savePlaylist(playlistId?.takeIf { it.isNotBlank() }, draft, onSaved)
        }
    }

    fun createPlaylistWithMovie(name: String, visibility: String, creatorReview: String?, movieId: String) {
        viewModelScope.launch {
            runCatching {
                // The add lambda is given a playlist id, used as the target for movieId. A failure
                // from either lambda ends in onFailure below.
                createPlaylistAndAddMovie(
                    create = {
                        repository.createPlaylist(
                            name = name,
                            visibility = visibility,
                            creatorReview = creatorReview?.trim()?.takeIf { it.isNotEmpty() },
                        )
                    },
                    add = { playlistId ->
                        repository.addToPlaylist(playlistId, movieId)
                    },
                )
            }.onSuccess {
                loadPlaylists()
            }.onFailure { error ->
                mutableState.update { it.copy(actionMessage = persianUserError(error, "افزودن فیلم به پلی‌لیست ناموفق بود")) }
            }
        }
    }

    fun addPlaylistCreatorPost(playlistId: String, body: String, onSaved: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            runCatching {
                repository.addPlaylistCreatorPost(playlistId, body.trim())
            }.onSuccess {
                // Clears an earlier error message once the post is stored.
                mutableState.update { it.copy(actionMessage = null) }
                onSaved(true)
            }.onFailure { error ->
                mutableState.update { it.copy(actionMessage = persianUserError(error, "نوشتهٔ سازنده ثبت نشد")) }
                onSaved(false)
            }
        }
    }

    fun deletePlaylist(playlistId: String) {
        viewModelScope.launch {
            runCatching { repository.deletePlaylist(playlistId) }
                .onSuccess {
                    // The deleted playlist is removed from the local list without a reload, and
                    // any earlier error message is cleared.
                    mutableState.update { state ->
                        state.copy(
                            playlists = state.playlists.filterNot { it.id == playlistId },
                            actionMessage = null,
                        )
                    }
                }
                .onFailure { error ->
                    mutableState.update { it.copy(actionMessage = persianUserError(error, "حذف پلی‌لیست ناموفق بود")) }
                }
        }
    }

    /**
     * A suspend passthrough to searchMovies, so the caller supplies the coroutine. The result is
     * not written into state.
     */
    suspend fun searchPlaylistTitles(query: String): List<Movie> = repository.searchMovies(query)

    /**
     * onSaved gets true only after both the write and the playlist refresh finish without
     * throwing, and false after the error has been stored.
     */
    fun addToPlaylistWithNote(
        playlistId: String,
        titleUid: String,
        note: String?,
        onSaved: (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            try {
                repository.addToPlaylist(playlistId, titleUid, note)
                loadPlaylists(titleUid)
                onSaved(true)
            } catch (e: CancellationException) {
                // Rethrowing cancellation keeps a cleared scope from being reported as a failed
                // save or calling onSaved.
                throw e
            } catch (e: Exception) {
                mutableState.update { state -> state.copy(error = e.persianUserError("افزودن عنوان انجام نشد")) }
                onSaved(false)
            }
        }
    }

    fun addToPlaylist(playlistId: String, movieId: String) {
        viewModelScope.launch {
            try {
                repository.addToPlaylist(playlistId, movieId); loadPlaylists(movieId)
            } catch (error: Exception) {
                mutableState.update { it.copy(error = error.persianUserError("افزودن انجام نشد؛ دوباره تلاش کنید.")) }
            }
        }
    }

    fun removeFromPlaylist(playlistId: String, movieId: String) {
        viewModelScope.launch {
            // runCatching holds the failure as a value, so the refresh runs only on success and
            // any error is stored afterwards.
            val result = runCatching { repository.removeFromPlaylist(playlistId, movieId) }
            if (result.isSuccess) loadPlaylists(movieId)
            result.exceptionOrNull()?.let { error -> mutableState.update { it.copy(error = error.persianUserError("حذف از پلی‌لیست ناموفق بود")) } }
        }
    }

    fun createReview(movieId: String, rating: Int, body: String) {
        viewModelScope.launch {
            try {
                // selectMovie runs only after the review write returns, so a failed write skips
                // the refresh.
                repository.createOrUpdateReview(movieId, rating, body); selectMovie(movieId)
            } catch (error: Exception) {
                mutableState.update { it.copy(error = error.persianUserError("نقد ثبت نشد؛ دوباره تلاش کنید.")) }
            }
        }
    }

    fun voteReview(movieId: String, reviewId: String, vote: Int) {
        viewModelScope.launch {
            try {
                // vote is passed to the repository unchanged, and movieId is used only for the
                // refresh.
                repository.voteReview(reviewId, vote); selectMovie(movieId)
            } catch (error: Exception) {
                mutableState.update { it.copy(error = error.persianUserError("رأی ثبت نشد؛ دوباره تلاش کنید.")) }
            }
        }
    }

    fun saveProgress(movieId: String, progressSeconds: Int) {
        // The login check runs before launching, so logged-out calls start no coroutine.
        if (!repository.isLoggedIn()) return
        viewModelScope.launch {
            // Failures while saving progress are ignored.
            try {
                repository.saveHistory(movieId, progressSeconds)
            } catch (e: Exception) {
            }
        }
    }
}
