/*
 * Loads one title's score, bookmark and seen answer for a signed-in user, and applies the user's
 * toggles optimistically while they are written back. load resets all per-title state, bumps a
 * revision and fetches the confirmed interaction. Toggles queue at most one Change per field, and
 * render overlays the in-flight and queued changes on the confirmed value. sendPending writes the
 * queue one change at a time, but only after loading has finished. Every asynchronous step checks
 * current, so results from an older title, load or signed-in identity are dropped.
 */
package com.example.streamingapp.presentation.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError

import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.model.UserMovieInteraction
import com.example.streamingapp.domain.model.VideoScoreState
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TitleInteractionViewModel(
    private val movieRepository: MovieRepository,
    internal val eventRepository: UserEventRepository,
    private val authenticated: Boolean,
    private val refreshCoordinator: RecommendationRefreshCoordinator? = null,
) : ViewModel() {
    /**
     * The UI state starts with the authenticated flag, so signed-out screens never show a loading
     * state.
     */
    private val _state =
        MutableStateFlow(TitleInteractionUiState(isAuthenticated = authenticated))
    val state: StateFlow<TitleInteractionUiState> = _state.asStateFlow()

    private var titleId: String? = null
    private var attribution: RecommendationAttribution? = null
    private var confirmed: UserMovieInteraction? = null
    /**
     * Keyed by field, so a newer toggle replaces an older unsent one for the same field and keeps
     * its queue position. For example, like, save, dislike leaves SCORE=DISLIKED first and then
     * SAVED.
     */
    private val pending = linkedMapOf<Field, Change>()
    /**
     * The change currently being sent stays in the overlay until its result arrives, so the
     * displayed value does not briefly fall back to the confirmed value.
     */
    private var writing: Change? = null
    /**
     * Bumped on every load; coroutines capture it and stop acting once it moves on.
     */
    private var loadRevision = 0L
    private var loadJob: Job? = null
    private var writeJob: Job? = null

    fun load(titleId: String, attribution: RecommendationAttribution? = null) {
        // Any queue or write from the previous title is discarded before the new title is adopted.
        val revision = ++loadRevision
        loadJob?.cancel()
        writeJob?.cancel()
        writeJob = null
        pending.clear()
        writing = null
        confirmed = null
        this.titleId = titleId
        this.attribution = attribution
        // The identity is captured here, so signing out or switching accounts during the fetch
        // makes every later check fail.
        val ownerSnapshot = refreshCoordinator?.state?.value?.identityKey
        // Without sign-in nothing is fetched, and enqueue ignores toggles.
        if (!authenticated) {
            _state.update { it.copy(isLoading = false, interaction = null, error = null) }
            return
        }
        _state.update {
            it.copy(isLoading = true, isSaving = false, interaction = null, error = null)
        }
        loadJob = viewModelScope.launch {
            try {
                val interaction = movieRepository.getUserInteraction(titleId)
                if (current(titleId, revision, ownerSnapshot)) {
                    confirmed = interaction
                    render()
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so that it is not reported as a load error.
                throw error
            } catch (error: Exception) {
                if (current(titleId, revision, ownerSnapshot)) {
                    _state.update { it.copy(error = error.interactionMessage()) }
                }
            } finally {
                // Toggles made while loading were only queued, because sendPending refuses to run
                // while isLoading is true; this is where they get flushed.
                if (loadRevision == revision) {
                    _state.update { it.copy(isLoading = false) }
                }
                if (current(titleId, revision, ownerSnapshot)) {
                    sendPending(titleId, revision, ownerSnapshot)
                }
            }
        }
    }

    fun toggleLike() {
        val current = state.value.interaction
        // The check reads the displayed value, which includes queued changes. Two quick taps
        // therefore produce LIKED and then NONE, and the second replaces the first in the queue.
        val nextScore = if (current?.score == VideoScoreState.LIKED) {
            VideoScoreState.NONE
        } else {
            VideoScoreState.LIKED
        }
        enqueue(
            Change(
                field = Field.SCORE,
                event = if (nextScore == VideoScoreState.LIKED) {
                    UserEventType.MOVIE_LIKED
                } else {
                    UserEventType.MOVIE_SCORE_CLEARED
                },
                score = nextScore,
            ),
        )
    }

    fun toggleDislike() {
        val current = state.value.interaction
        val nextScore = if (current?.score == VideoScoreState.DISLIKED) {
            VideoScoreState.NONE
        } else {
            VideoScoreState.DISLIKED
        }
        enqueue(
            Change(
                field = Field.SCORE,
                event = if (nextScore == VideoScoreState.DISLIKED) {
                    UserEventType.MOVIE_DISLIKED
                } else {
                    UserEventType.MOVIE_SCORE_CLEARED
                },
                score = nextScore,
            ),
        )
    }

    fun toggleSaved() {
        val saved = state.value.interaction?.isBookmarked != true
        enqueue(
            Change(
                field = Field.SAVED,
                event = if (saved) UserEventType.MOVIE_BOOKMARKED else UserEventType.MOVIE_UNBOOKMARKED,
                saved = saved,
            ),
        )
    }

    fun setSeenAnswer(seen: Boolean) {
        // Answering with the value already shown queues nothing.
        if (state.value.interaction?.seenAnswer == seen) return
        enqueue(
            Change(
                field = Field.SEEN,
                event = if (seen) UserEventType.DISCOVERY_SEEN else UserEventType.DISCOVERY_UNSEEN,
                seen = seen,
            ),
        )
    }

    fun clearError() = _state.update { it.copy(error = null) }

    /** Turns the release notice of the loaded title on or off (the repository keeps the setting). */
    fun notifyWhenAvailable() {
        val id = titleId ?: return
        if (!authenticated) return
        viewModelScope.launch {
            runCatching { movieRepository.toggleNotifyOnRelease(id) }
                .onFailure { error -> _state.update { it.copy(error = error.interactionMessage()) } }
        }
    }

    private fun enqueue(change: Change) {
        // Before the first load there is no title, so the toggle is dropped.
        val id = titleId ?: return
        if (!authenticated) return
        pending[change.field] = change
        clearError()
        render()
        sendPending(id, loadRevision, refreshCoordinator?.state?.value?.identityKey)
    }

    private fun render() {
        val active = writing != null || pending.isNotEmpty()
        val display = if (active) {
            // With no confirmed value yet, the overlay starts from a default interaction, so a
            // like tapped during loading still shows immediately.
            var value = confirmed ?: UserMovieInteraction()
            writing?.let { value = it.applyTo(value) }
            pending.values.forEach { value = it.applyTo(value) }
            value
        } else {
            confirmed
        }
        _state.update { it.copy(isSaving = active, interaction = display) }
    }

    private fun sendPending(id: String, revision: Long, ownerSnapshot: String?) {
        // Only one writer runs at a time; a running loop picks up fields enqueued later.
        if (_state.value.isLoading || writeJob?.isActive == true || pending.isEmpty()) return
        // Attribution is captured at launch, so the events from this run keep it even if load
        // changes it.
        val eventAttribution = attribution
        writeJob = viewModelScope.launch {
            try {
                while (current(id, revision, ownerSnapshot) && pending.isNotEmpty()) {
                    val field = pending.keys.first()
                    val change = requireNotNull(pending.remove(field))
                    val known = confirmed
                    // A change that would leave the confirmed value as it is gets skipped. For
                    // example, a queued NONE against a confirmed NONE score causes no write.
                    if (known != null && change.applyTo(known) == known) {
                        render()
                        continue
                    }
                    writing = change
                    // A failed write yields null, and confirmed stays unchanged. The next render
                    // then reverts that field, and the loop moves on to the next field.
                    val result = try {
                        movieRepository.updateMovieInteraction(
                            movieId = id,
                            score = change.score,
                            saved = change.saved,
                            seenAnswer = change.seen,
                        )
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        if (current(id, revision, ownerSnapshot)) {
                            _state.update { value -> value.copy(error = error.interactionMessage()) }
                        }
                        null
                    }
                    // A stale run stops without touching the state of the newer load.
                    if (!current(id, revision, ownerSnapshot)) break
                    if (result != null) {
                        confirmed = result
                        // Only seen-answer writes notify the refresh coordinator, passing the
                        // value the server returned rather than the requested one.
                        if (change.seen != null) {
                            refreshCoordinator?.onSeenAnswerChanged(
                                titleUid = id,
                                seen = result.seenAnswer == true,
                                forceRefresh = true,
                            )
                        }
                        // Tracking runs in its own coroutine so that it does not delay the next
                        // write, and it happens only after a successful write.
                        viewModelScope.launch {
                            eventRepository.track(
                                UserEvent(type = change.event, movieId = id, attribution = eventAttribution),
                            )
                        }
                    }
                    writing = null
                    render()
                }
            } catch (error: CancellationException) {
                // If the run is cancelled while it is still current, queued changes are dropped
                // rather than left to be shown forever.
                if (current(id, revision, ownerSnapshot)) {
                    pending.clear()
                }
                throw error
            } finally {
                // The finally block clears the in-flight overlay whether the loop ended, broke or
                // threw.
                if (current(id, revision, ownerSnapshot)) {
                    writing = null
                    render()
                }
            }
        }
    }

    // True only while the same title, load and signed-in identity are still active.
    private fun current(id: String, revision: Long, ownerSnapshot: String?): Boolean =
        titleId == id &&
            loadRevision == revision &&
            ownerSnapshot == refreshCoordinator?.state?.value?.identityKey

    private enum class Field { SCORE, SAVED, SEEN }

    /**
     * Each Change sets exactly one of score, saved or seen, matching its field.
     */
    private data class Change(
        val field: Field,
        val event: UserEventType,
        val score: VideoScoreState? = null,
        val saved: Boolean? = null,
        val seen: Boolean? = null,
    ) {
        /**
         * Null fields keep the existing value. SAVED=true applied to {LIKED, false, null} gives
         * {LIKED, true, null}.
         */
        fun applyTo(value: UserMovieInteraction): UserMovieInteraction =
            value.copy(
                score = score ?: value.score,
                isBookmarked = saved ?: value.isBookmarked,
                seenAnswer = seen ?: value.seenAnswer,
            )
    }
}

/** User-facing text for a failed load or write, through persianUserError with a fixed Persian message. */
internal fun Throwable.interactionMessage(): String =
    persianUserError(this, "ثبت انتخاب انجام نشد؛ دوباره تلاش کنید.")
