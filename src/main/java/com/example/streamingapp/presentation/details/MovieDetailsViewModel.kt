/*
 * Holds the details screen's state in one StateFlow and runs every repository call that fills or
 * changes it. load starts a fresh pass: it keeps or resets the state, fetches the title, then
 * starts separate coroutines for comments, social context, download qualities and playlists. Those
 * follow-up loaders record loadRevision when called and drop their results if another load has
 * started since, so a late reply cannot overwrite newer data. Playlist, report, notify and comment
 * actions call the repositories, then patch state or refresh playlists, and send failures to the
 * shared error field.
 */
package com.example.streamingapp.presentation.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.streamingapp.data.details.DetailEngagementConsentRepository
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.PaginatedComments
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.model.UserMovieInteraction
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.domain.repository.UserEventRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The last two repositories are optional. Without peopleDiscoveryRepo, social context is never
 * loaded, and without detailConsentRepo, detailEngagementConsent is never fed from a consent
 * stream.
 */
class MovieDetailsViewModel(
    internal val movieRepo: MovieRepository,
    private val eventRepo: UserEventRepository,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository? = null,
    private val detailConsentRepo: DetailEngagementConsentRepository? = null,
) : ViewModel() {

    /**
     * Every write goes through update, which applies each change atomically to the latest value,
     * so coroutines running at the same time don't overwrite each other's fields.
     */
    internal val _state = MutableStateFlow(MovieDetailsUiState())
    val state: StateFlow<MovieDetailsUiState> = _state.asStateFlow()
    /**
     * loadJob is the coroutine started by load. requestedMovieId is the id from the latest load
     * call, used both to skip repeat loads and to reject playlist refreshes for another title.
     */
    private var loadJob: Job? = null
    private var requestedMovieId: String? = null
    // Bumped on every load so results from an earlier load are dropped.
    private var loadRevision = 0L

    /**
     * A second call for the same id while the first details fetch is still running does nothing. For the same
     * id after the job ended, the current details stay visible and isLoading is set again. A
     * different id replaces the whole state with a fresh MovieDetailsUiState, so nothing from the
     * old title remains.
     */
    fun load(movieId: String) {
        val sameMovie = requestedMovieId == movieId
        if (sameMovie && loadJob?.isActive == true && _state.value.isLoading) return
        // Cancelling the previous job also cancels its child consent collector, because that
        // collector is launched inside it.
        loadJob?.cancel()
        requestedMovieId = movieId
        // This must happen before the new job starts, because the follow-up loaders read
        // loadRevision at the moment they are called from inside that job.
        loadRevision += 1
        _state.update {
            if (sameMovie) {
                it.copy(isLoading = true, detailEngagementConsent = false, error = null)
            } else {
                MovieDetailsUiState()
            }
        }

        loadJob = viewModelScope.launch {
            // The consent flow is collected in a child coroutine. It keeps updating
            // detailEngagementConsent for as long as loadJob lives and does not hold up the
            // details fetch below.
            detailConsentRepo?.let { repository ->
                launch { repository.observeDetailConsent().collect { enabled -> _state.update { current -> current.copy(detailEngagementConsent = enabled) } } }
            }
            try {
                val loaded = movieRepo.getMovieDetails(movieId) ?: error("Title details unavailable")
                // ensureActive throws if this job was cancelled while getMovieDetails was
                // suspended, so a superseded result never reaches state.
                ensureActive()
                // When the details include mediaQualities, they fill downloadQualities directly.
                // Otherwise the previous value is kept and loadDownloadQualities fetches the
                // qualities separately below.
                _state.update {
                    it.copy(
                        isLoading = false,
                        details = loaded,
                        downloadQualities = loaded.mediaQualities ?: it.downloadQualities,
                    )
                }
                // جزئیات راهنما نباید نمایش فیلم را پشت requestهای کندتر نگه دارد.
                loadComments(movieId, page = 1)
                // These loaders launch in viewModelScope rather than inside loadJob, so cancelling
                // loadJob does not stop them. The revision check in each one is what drops their
                // stale results.
                loadSocialContext(movieId)
                if (loaded.mediaQualities == null) loadDownloadQualities(movieId)
                loadPlaylists(movieId)
            } catch (cause: CancellationException) {
                // Cancellation is rethrown, so a superseded load ends without writing an error.
                throw cause
            } catch (cause: Exception) {
                // Any other failure clears the spinner and stores a message. Details kept from a
                // same-id refresh stay in place.
                _state.update { it.copy(isLoading = false, error = cause.richDetailsMessage()) }
            }
        }
    }

    /**
     * movieId defaults to the loaded title's id and can be null when nothing has loaded yet. The
     * method returns early only when an explicit id differs from the last requested one. The
     * result is applied only if no newer load has started, and failures are dropped without a
     * message.
     */
    fun loadPlaylists(movieId: String? = _state.value.details?.movie?.id) {
        val expectedRevision = loadRevision
        if (movieId != null && requestedMovieId != null && movieId != requestedMovieId) return
        viewModelScope.launch {
            runCatching { movieRepo.getPlaylists(movieId) }
                .onSuccess { playlists ->
                    if (loadRevision == expectedRevision) _state.update { it.copy(playlists = playlists) }
                }
        }
    }

    /**
     * Suspends and returns the repository's search results directly, without touching state.
     */
    suspend fun searchPlaylistTitles(query: String): List<Movie> = movieRepo.searchMovies(query)

    /**
     * onSaved(true) runs once the playlist refresh has been launched, not when it has finished. On
     * failure the error message is also written to state.
     */
    fun addToPlaylistWithNote(
        playlistId: String,
        titleUid: String,
        note: String?,
        onSaved: (Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            try {
                movieRepo.addToPlaylist(playlistId, titleUid, note)
                // If titleUid is not the currently requested title, loadPlaylists returns without
                // refreshing.
                loadPlaylists(titleUid)
                onSaved(true)
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                showError(cause)
                onSaved(false)
            }
        }
    }

    /**
     * Playlists are refreshed only after a successful add. A failure goes to showError and no
     * refresh happens.
     */
    fun addToPlaylist(playlistId: String, movieId: String) {
        viewModelScope.launch {
            val result = runCatching { movieRepo.addToPlaylist(playlistId, movieId) }
            if (result.isSuccess) loadPlaylists(movieId)
            result.exceptionOrNull()?.let(::showError)
        }
    }

    /**
     * Works the same way as addToPlaylist: a refresh on success, an error message on failure.
     */
    fun removeFromPlaylist(playlistId: String, movieId: String) {
        viewModelScope.launch {
            val result = runCatching { movieRepo.removeFromPlaylist(playlistId, movieId) }
            if (result.isSuccess) loadPlaylists(movieId)
            result.exceptionOrNull()?.let(::showError)
        }
    }

    /**
     * A blank creatorReview becomes null before it reaches the repository. For example, "  " trims
     * to empty and is dropped, while " Great " is sent as "Great". On success, playlists are
     * refreshed for the current title.
     */
    fun createPlaylist(name: String, visibility: String = "PRIVATE", creatorReview: String? = null) {
        viewModelScope.launch {
            val result = runCatching {
                val draft = creatorReview?.trim()?.takeIf(String::isNotEmpty)
                movieRepo.createPlaylist(name, visibility, draft)
            }
            if (result.isSuccess) loadPlaylists()
            result.exceptionOrNull()?.let(::showError)
        }
    }

    /**
     * Passes the create step and the add step to createPlaylistAndAddMovie as two lambdas, and the
     * second lambda receives a playlist id. Here creatorReview is forwarded without trimming,
     * unlike in createPlaylist.
     */
    fun createPlaylistWithMovie(
        name: String,
        visibility: String,
        creatorReview: String?,
        movieId: String,
    ) {
        viewModelScope.launch {
            val result = runCatching {
                createPlaylistAndAddMovie(
                    { movieRepo.createPlaylist(name, visibility, creatorReview) },
                    { playlistId -> movieRepo.addToPlaylist(playlistId, movieId) },
                )
            }
            if (result.isSuccess) loadPlaylists()
            result.exceptionOrNull()?.let(::showError)
        }
    }

    /**
     * This overload hands the whole draft and the title to a single repository call. onSaved(true)
     * follows a launched playlist refresh, and onSaved(false) follows showError.
     */
    fun createPlaylistWithMovie(
        draft: UserPlaylistDraft,
        movieId: String,
        onSaved: (Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            val result = runCatching { movieRepo.createPlaylistWithTitle(draft, movieId) }
            if (result.isSuccess) {
                loadPlaylists(movieId)
                onSaved(true)
            }
            result.exceptionOrNull()?.let {
                showError(it)
                onSaved(false)
            }
        }
    }

    /**
     * Runs only when getMovieDetails returned no qualities. A stale or failed result leaves
     * downloadQualities unchanged.
     */
    private fun loadDownloadQualities(movieId: String) {
        val expectedRevision = loadRevision
        viewModelScope.launch {
            runCatching { movieRepo.getTitleDetails(movieId)?.qualities.orEmpty() }
                .onSuccess { qualities ->
                    if (loadRevision == expectedRevision) _state.update { it.copy(downloadQualities = qualities) }
                }
        }
    }

    /**
     * Returns at once when no people-discovery repository was supplied. The loading flag is raised
     * as soon as the coroutine runs, and both success and failure lower it only when the revision
     * still matches.
     */
    private fun loadSocialContext(movieId: String) {
        val repository = peopleDiscoveryRepo ?: return
        val expectedRevision = loadRevision
        viewModelScope.launch {
            _state.update { it.copy(isLoadingSocialContext = true) }
            runCatching { repository.getTitleSocialContext(movieId) }
                .onSuccess { context ->
                    if (loadRevision == expectedRevision) {
                        _state.update { it.copy(socialContext = context, isLoadingSocialContext = false) }
                    }
                }
                .onFailure {
                    if (loadRevision == expectedRevision) {
                        _state.update { it.copy(isLoadingSocialContext = false) }
                    }
                }
        }
    }

    /**
     * Page 1 replaces the comment list. Any later page appends its items to those already held and
     * takes its other paging fields from the new response. For example, 20 held items plus a
     * page-2 response of 20 gives 40 items with page 2's metadata.
     */
    fun loadComments(movieId: String, page: Int = 1) {
        val expectedRevision = loadRevision
        viewModelScope.launch {
            _state.update { it.copy(isLoadingComments = true) }
            try {
                val loaded = movieRepo.getMoviePaginatedComments(movieId, page)
                // Results from a superseded load are discarded before any state change.
                if (loadRevision != expectedRevision) return@launch
                _state.update { state ->
                    state.copy(
                        isLoadingComments = false,
                        comments = if (page == 1) loaded else {
                            val current = state.comments?.items.orEmpty()
                            loaded.copy(items = current + loaded.items)
                        },
                    )
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                if (loadRevision == expectedRevision) {
                    _state.update { it.copy(isLoadingComments = false, error = cause.richDetailsMessage()) }
                }
            }
        }
    }

    /**
     * check throws IllegalStateException with the given message when the repository returns false.
     * A rejected report therefore goes to showError, and neither the reported flag nor the event
     * is recorded.
     */
    fun report(movieId: String, reasonCode: String) {
        viewModelScope.launch {
            runCatching {
                check(movieRepo.reportMovie(movieId, reasonCode)) { "گزارش ثبت نشد" }
                updateInteraction { it.copy(isReported = true) }
                eventRepo.track(
                    UserEvent(
                        type = UserEventType.MOVIE_REPORTED,
                        movieId = movieId,
                        metadata = mapOf("reasonCode" to reasonCode),
                    )
                )
            }.onFailure(::showError)
        }
    }

    /**
     * The repository returns the new setting, which is written into the interaction and sent as
     * the event's "enabled" value. Nothing in state changes before the call succeeds.
     */
    fun toggleNotify(movieId: String) {
        viewModelScope.launch {
            runCatching {
                val enabled = movieRepo.toggleNotifyOnRelease(movieId)
                updateInteraction { it.copy(willBeNotified = enabled) }
                eventRepo.track(
                    UserEvent(
                        type = UserEventType.MOVIE_NOTIFY_TOGGLED,
                        movieId = movieId,
                        metadata = mapOf("enabled" to enabled.toString()),
                    )
                )
            }.onFailure(::showError)
        }
    }

    /**
     * The new comment goes to the front of the current list and totalCount rises by one; for
     * example, 10 items with a total of 57 become 11 items and 58. With no list loaded yet, a
     * one-item page is built. The event is tracked only after state is updated.
     */
    fun submitComment(movieId: String, body: String, hasSpoiler: Boolean) {
        viewModelScope.launch {
            _state.update { it.copy(isSubmittingComment = true) }
            try {
                val comment = movieRepo.submitComment(movieId, body, hasSpoiler) ?: error("Comment not saved")
                val currentPage = _state.value.comments
                val updatedPage = if (currentPage != null) {
                    currentPage.copy(
                        items = listOf(comment) + currentPage.items,
                        totalCount = currentPage.totalCount + 1,
                    )
                } else {
                    PaginatedComments(items = listOf(comment), currentPage = 1, lastPage = 1, totalCount = 1)
                }
                _state.update { it.copy(isSubmittingComment = false, comments = updatedPage) }
                eventRepo.track(
                    UserEvent(
                        type = UserEventType.COMMENT_SUBMITTED,
                        movieId = movieId,
                        metadata = mapOf("hasSpoiler" to hasSpoiler.toString()),
                    )
                )
            } catch (cause: Exception) {
                _state.update { it.copy(isSubmittingComment = false, error = cause.richDetailsMessage()) }
            }
        }
    }

    /**
     * The returned object replaces the item whose id equals commentId, so list length and
     * totalCount stay the same. With no list loaded, an empty page is stored.
     */
    fun replyToComment(movieId: String, commentId: String, body: String) {
        viewModelScope.launch {
            _state.update { it.copy(isSubmittingComment = true) }
            try {
                val created = movieRepo.replyToComment(movieId, commentId, body) ?: error("Reply not saved")
                val currentPage = _state.value.comments
                val updatedPage = if (currentPage != null) {
                    val newItems = currentPage.items.map { comment ->
                        if (comment.id == commentId) created else comment
                    }
                    currentPage.copy(items = newItems)
                } else {
                    PaginatedComments(items = emptyList(), currentPage = 1, lastPage = 1, totalCount = 0)
                }
                _state.update { it.copy(isSubmittingComment = false, comments = updatedPage) }
                eventRepo.track(
                    UserEvent(
                        type = UserEventType.COMMENT_SUBMITTED,
                        movieId = movieId,
                        metadata = mapOf("replyTo" to commentId),
                    )
                )
            } catch (cause: Exception) {
                _state.update { it.copy(isSubmittingComment = false, error = cause.richDetailsMessage()) }
            }
        }
    }

    /**
     * Nothing here sets this flag back to false, though a load for a different title replaces the
     * whole state object.
     */
    fun markCamSnackbarShown() {
        _state.update { it.copy(camSnackbarShown = true) }
    }

    /**
     * Clears only the message; loading flags and data stay as they are.
     */
    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    /**
     * Shared failure path for the action methods. It sets the message and leaves every loading
     * flag as it is.
     */
    private fun showError(error: Throwable) {
        _state.update { it.copy(error = error.richDetailsMessage()) }
    }

    /**
     * Applies transform to the loaded title's interaction. If details is null the state is
     * unchanged, so a report or notify result that arrives before details load is not kept.
     */
    private fun updateInteraction(transform: (UserMovieInteraction) -> UserMovieInteraction) {
        _state.update { state ->
            state.copy(details = state.details?.let { details ->
                details.copy(userInteraction = transform(details.userInteraction))
            })
        }
    }
}
