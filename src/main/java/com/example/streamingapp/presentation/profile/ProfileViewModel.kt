/*
 * Backs the profile screen with one ProfileUiState flow that several coroutines update through
 * atomic update calls. On creation it starts a full load and two collectors that keep the unread
 * count and the two recent broadcasts current. load fetches profile, subscription, history, saved
 * titles, broadcasts and consent in parallel, and merges them so a failed section keeps its
 * previous value. The other actions each guard against repeats, set a busy flag, and clear it with
 * either the result or a fixed user message.
 */
package com.example.streamingapp.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.details.DetailEngagementConsentRepository
import com.example.streamingapp.domain.repository.BroadcastRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.SubscriptionRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class ProfileViewModel(
    private val movieRepo: MovieRepository,
    private val subscriptionRepo: SubscriptionRepository,
    internal val broadcastRepo: BroadcastRepository,
    private val detailConsent: DetailEngagementConsentRepository? = null
) : ViewModel() {
    private val _state = MutableStateFlow(ProfileUiState())
    val state = _state.asStateFlow()
    /**
     * Holds the running load so that overlapping calls to load can be ignored.
     */
    private var loadJob: Job? = null

    init {
        // load is called before the collectors start, so both the load and the streams update the
        // same state from the start.
        load()
        viewModelScope.launch {
            broadcastRepo.unreadCount.collect { count ->
                _state.update { it.copy(unreadBroadcasts = count) }
            }
        }
        viewModelScope.launch {
            // Keeps only the first two messages, the same limit load applies to getMessages.
            broadcastRepo.messageUpdates.collect { messages ->
                _state.update { it.copy(recentBroadcasts = messages.take(2)) }
            }
        }
    }

    fun load() {
        // A refresh requested while a load is still running is dropped rather than queued.
        if (loadJob?.isActive == true) return
        loadJob = viewModelScope.launch {
        // The spinner shows only on the first load; a refresh over an existing profile keeps
        // showing the old content and clears only the general error.
        _state.update { it.copy(isLoading = it.profile == null, error = null) }
        try {
            // supervisorScope lets one failing request fail alone without cancelling its siblings,
            // so the others can still be awaited.
            supervisorScope {
                val profileRequest = async { movieRepo.getUserProfile() }
                val subscriptionRequest = async { subscriptionRepo.getUserSubscription() }
                val historyRequest = async {
                    // Sorts newest first by lastWatchedAt and keeps at most five, so ten entries
                    // become the five latest.
                    movieRepo.getWatchHistory().sortedByDescending { it.lastWatchedAt }.take(5)
                }
                val savedRequest = async { movieRepo.getSavedTitles() }
                val broadcastRequest = async { broadcastRepo.getMessages().take(2) }
                // Null when no consent repository was given; the consent value then stays as it
                // was.
                val consentRequest = detailConsent?.let { async { it.enabled() } }
                // The profile is required: its failure is thrown here and lands in the general
                // error handler below.
                val profile = profileRequest.await()
                // Optional sections are wrapped in Result so that a failure only marks that
                // section.
                val subscription = subscriptionRequest.awaitResult()
                val history = historyRequest.awaitResult()
                val saved = savedRequest.awaitResult()
                val localBroadcasts = broadcastRequest.awaitResult()
                val detailConsentEnabled = consentRequest?.awaitOrNull()

                // Each failed section falls back to its current state value, and its error text is
                // set only on failure, so a successful reload clears it.
                _state.update {
                    it.copy(
                        isLoading = false,
                        profile = profile,
                        subscription = subscription.getOrElse { _ -> it.subscription },
                        subscriptionError = subscription.exceptionOrNull()?.let { "اطلاعات اشتراک دریافت نشد" },
                        recentHistory = history.getOrElse { _ -> it.recentHistory },
                        savedTitles = saved.getOrElse { _ -> it.savedTitles },
                        savedTitlesError = saved.exceptionOrNull()?.let { "ذخیره\u200cشده\u200cها دریافت نشد" },
                        // A live message stream already keeps the recent broadcasts up to date.
                        recentBroadcasts = if (broadcastRepo.messageUpdates is StateFlow<*>) it.recentBroadcasts else localBroadcasts.getOrElse { _ -> it.recentBroadcasts },
                        detailEngagementConsent = detailConsentEnabled ?: it.detailEngagementConsent
                    )
                }
            }
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
                // Ends loading with an error message made from the exception; the earlier state
                // fields stay unchanged.
                _state.update {
                    it.copy(isLoading = false, error = e.persianUserError())
                }
            }
        }
    }

    fun loadPrivacyPolicy() {
        // Blocks a second request while one is still in flight.
        if (_state.value.policyLoading) return
        viewModelScope.launch {
            _state.update { it.copy(policyLoading = true, policyError = null) }
            try {
                val policy = movieRepo.getPrivacyPolicy().validated()
                _state.update {
                    it.copy(
                        policyLoading = false,
                        policy = policy
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _state.update {
                    it.copy(
                        policyLoading = false,
                        policyError = "متن حریم خصوصی دریافت نشد؛ دوباره تلاش کنید."
                    )
                }
            }
        }
    }

    fun deleteConfirmedAccount() {
        // An account is deleted at most once: calls during deletion or after success do nothing.
        if (_state.value.deletingAccount || _state.value.accountDeleted) return
        // The busy flag is set before the coroutine starts, so a second call made straight away
        // already sees it.
        _state.update {
            it.copy(
                deletingAccount = true,
                deletionError = null
            )
        }
        viewModelScope.launch {
            try {
                // check turns a false result into an exception, so a refused deletion takes the
                // same error path as a failed call.
                check(movieRepo.deleteOwnAccount())
                _state.update {
                    it.copy(
                        deletingAccount = false,
                        accountDeleted = true
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _state.update {
                    it.copy(
                        deletingAccount = false,
                        deletionError = "حساب حذف نشد؛ لطفاً دوباره تلاش کنید."
                    )
                }
            }
        }
    }

    fun setDetailEngagementConsent(enabled: Boolean) {
        // Without a consent repository this call does nothing.
        val repository = detailConsent ?: return
        viewModelScope.launch {
            _state.update { it.copy(detailConsentSaving = true) }
            // The shown consent changes only after a successful save; a failure keeps the old
            // value and sets the general error.
            runCatching { repository.setEnabled(enabled) }
                .onSuccess { _state.update { it.copy(detailConsentSaving = false, detailEngagementConsent = enabled) } }
                .onFailure { _state.update { it.copy(detailConsentSaving = false, error = "تنظیم حریم خصوصی ذخیره نشد") } }
        }
    }

    fun deleteHistory(historyId: String) {
        viewModelScope.launch {
            try {
                // The entry is removed locally only when the repository reports true; false leaves
                // the list as it is.
                if (movieRepo.deleteWatchHistoryItem(historyId)) {
                    _state.update { s -> s.copy(recentHistory = s.recentHistory.filterNot { it.id == historyId }) }
                }
            } catch (e: Exception) {
                _state.update { it.copy(error = e.persianUserError()) }
            }
        }
    }

}

// Await helpers that keep one failed deferred load from throwing: awaitOrNull yields null and
// awaitResult yields Result.failure.

/**
 * Awaits this deferred, turning a failure into `null`; cancellation is
 * still propagated.
 */
internal suspend fun <T> Deferred<T?>.awaitOrNull(): T? =
    try {
        await()
    } catch (cause: CancellationException) {
        // CancellationException extends Exception, so it is caught first and rethrown; otherwise
        // the later catch would swallow the cancellation.
        throw cause
    } catch (_: Exception) {
        null
    }

/** Awaits this deferred result, returning it as a [Result] instead of throwing. */
internal suspend fun <T> Deferred<T>.awaitResult(): Result<T> =
    try {
        Result.success(await())
    } catch (cause: CancellationException) {
        throw cause
    } catch (error: Exception) {
        Result.failure(error)
    }
