/*
 * Keeps the friend-requests screen state in one StateFlow, filled from ChatRepository and, when
 * one is supplied, PeopleDiscoveryRepository. refresh raises the integer revision, cancels profile
 * and preview work, and reloads the pending incoming and sent requests through syncRequests. Every
 * asynchronous result is dropped if revision has moved since its work started. startRealtimeSync
 * repeats the same sync quietly every three seconds while no refresh or action is running.
 * Selecting an incoming request loads the sender's profile and, for full public profiles, two
 * counts. Actions mark a key busy while they run, and request actions then close the preview and
 * refresh.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * When peopleRepository is null, loadRelationship, selectIncoming and follow return at once, so
 * profiles and previews are never loaded.
 */
class FriendRequestsViewModel(
    private val repository: ChatRepository,
    private val peopleRepository: PeopleDiscoveryRepository? = null
) : ViewModel() {

    private val mutableState = MutableStateFlow(FriendRequestsUiState())
    val state: StateFlow<FriendRequestsUiState> = mutableState.asStateFlow()

    private var refreshJob: Job? = null
    private var syncJob: Job? = null
    private var previewJob: Job? = null
    /**
     * Holds one profile-loading job per user publicUid; refresh cancels and clears them all.
     */
    private val relationshipJobs = mutableMapOf<String, Job>()
    /**
     * Only refresh increments this; loads capture it as an epoch and discard their results once it
     * differs.
     */
    private var revision = 0

    init {
        refresh()
    }

    fun startRealtimeSync() {
        val activeSyncJob = syncJob
        // A second call while the loop is alive does nothing, so at most one polling loop runs.
        if (activeSyncJob?.isActive == true) return
        syncJob = viewModelScope.launch {
            while (isActive) {
                delay(3_000)
                // A tick is skipped while a refresh is running or any action key is busy, so
                // polling does not write list state in the middle of that work.
                val workInFlight = refreshJob?.isActive == true || state.value.busy.isNotEmpty()
                if (!workInFlight) {
                    // This passes the revision of the moment, so a refresh started during the
                    // fetch makes the result stale and it is discarded.
                    syncRequests(revision, silent = true)
                }
            }
        }
    }

    fun stopRealtimeSync() {
        syncJob?.cancel()
        syncJob = null
    }

    private suspend fun syncRequests(epoch: Int, silent: Boolean) {
        var failure: String? = null
        try {
            val incoming = repository.getIncomingFriendRequestsPage()
            // This checks after the suspending fetch, because a refresh may have started while it
            // waited.
            if (epoch != revision) return
            val pendingIncoming = incoming.requests
                .filter { it.incoming && it.status.equals("pending", ignoreCase = true) }
            mutableState.update { current ->
                val selectedRequestUid = current.selectedRequestUid
                    ?.takeIf { uid -> pendingIncoming.any { it.publicUid == uid } }
                current.copy(
                    incoming = pendingIncoming,
                    incomingTotal = incoming.totalPending.coerceAtLeast(pendingIncoming.size),
                    selectedRequestUid = selectedRequestUid,
                    watchedCount = current.watchedCount.takeIf { selectedRequestUid != null },
                    publicPlaylistCount = current.publicPlaylistCount.takeIf { selectedRequestUid != null }
                )
            }
        } catch (exception: CancellationException) {
            // On the JVM, coroutine cancellation uses this exception type, so rethrowing it lets
            // the job stop instead of reporting a load error.
            throw exception
        } catch (_: Exception) {
            failure = "درخواست\u200cهای دریافتی بارگذاری نشدند؛ دوباره تلاش کنید."
        }
        // The sent list is fetched even if the incoming fetch failed, so either list can update on
        // its own.
        try {
            val sent = repository.getSentFriendRequests()
            if (epoch == revision) {
                mutableState.update {
                    it.copy(sent = sent.filter { request -> !request.incoming && request.status.equals("pending", ignoreCase = true) })
                }
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            // When both fetches fail, the incoming message is kept.
            failure = failure ?: "درخواست\u200cهای ارسالی بارگذاری نشدند؛ دوباره تلاش کنید."
        }
        // A silent sync that failed leaves error untouched, so polling never shows or clears
        // errors; a stale epoch writes nothing.
        if (epoch != revision || (silent && failure != null)) return
        // A load error left over from an earlier sync is cleared once both lists load again.
        mutableState.update {
            it.copy(
                error = failure ?: it.error.takeIf { message ->
                    message != "درخواست\u200cهای دریافتی بارگذاری نشدند؛ دوباره تلاش کنید." &&
                        message != "درخواست\u200cهای ارسالی بارگذاری نشدند؛ دوباره تلاش کنید."
                }
            )
        }
    }

    fun refresh() {
        // The revision rises before anything is cancelled, so every job still in flight already
        // sees a mismatched epoch.
        val currentEpoch = ++revision
        refreshJob?.cancel()
        relationshipJobs.values.forEach(Job::cancel)
        relationshipJobs.clear()
        previewJob?.cancel()
        refreshJob = viewModelScope.launch {
            mutableState.update {
                it.copy(
                    isLoading = true,
                    profiles = emptyMap(),
                    profileLoading = emptySet(),
                    watchedCount = null,
                    publicPlaylistCount = null,
                    error = null
                )
            }
            try {
                syncRequests(currentEpoch, silent = false)
                if (currentEpoch != revision) return@launch
                // Profiles were just cleared, so the still-valid selection is chosen again to
                // reload its profile and counts; syncRequests already dropped a selection that
                // vanished.
                val syncError = state.value.error
                state.value.selectedRequestUid?.let(::selectIncoming)
                if (syncError != null) mutableState.update { it.copy(error = syncError) }
            } finally {
                // Only the newest refresh clears loading, because a cancelled older one must not
                // end the spinner of its replacement.
                if (currentEpoch == revision) mutableState.update { it.copy(isLoading = false) }
            }
        }
    }

    fun loadRelationship(userUid: String) {
        val repository = peopleRepository ?: return
        // A user that is already loading or loaded is not fetched twice.
        if (userUid in state.value.profileLoading || userUid in state.value.profiles) return
        mutableState.update { it.copy(profileLoading = it.profileLoading + userUid) }
        val epoch = revision
        relationshipJobs[userUid] = viewModelScope.launch {
            try {
                val profile = repository.getCanonicalProfile(userUid)
                if (revision == epoch) {
                    mutableState.update { it.copy(profiles = it.profiles + (userUid to profile)) }
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                // The error is set even when the epoch has changed, unlike the profile write
                // above.
                mutableState.update { it.copy(error = "وضعیت دنبال‌کردن دریافت نشد؛ دوباره تلاش کنید.") }
            } finally {
                // This is guarded by the epoch because refresh has already reset profileLoading to
                // empty.
                if (revision == epoch) mutableState.update { it.copy(profileLoading = it.profileLoading - userUid) }
            }
        }
    }

    fun selectIncoming(requestUid: String) {
        // Only requests in the current pending incoming list can be previewed.
        val request = state.value.incoming.firstOrNull { it.publicUid == requestUid } ?: return
        val repository = peopleRepository ?: return
        previewJob?.cancel()
        // Any background load for the same user is cancelled, and its old profile is removed, so
        // only this fresh fetch fills the preview.
        relationshipJobs.remove(request.user.publicUid)?.cancel()
        mutableState.update {
            it.copy(
                profiles = it.profiles - request.user.publicUid,
                selectedRequestUid = requestUid,
                profileLoading = it.profileLoading + request.user.publicUid,
                watchedCount = null,
                publicPlaylistCount = null,
                error = null
            )
        }
        previewJob = viewModelScope.launch {
            try {
                val profile = repository.getCanonicalProfile(request.user.publicUid)
                // If another request was selected or the preview was dismissed meanwhile, the
                // profile is not stored.
                if (state.value.selectedRequestUid != requestUid) return@launch
                mutableState.update { it.copy(profiles = it.profiles + (request.user.publicUid to profile)) }
                // For any other access or visibility, the counts stay null.
                if (profile.access == "FULL" && profile.profileVisibility == "PUBLIC") {
                    val watched = repository.getProfileWatchedCount(profile.userUid)
                    val publicPlaylists = repository.getPublicPlaylistCount(profile.userUid)
                    if (state.value.selectedRequestUid == requestUid) {
                        mutableState.update {
                            it.copy(
                                watchedCount = watched,
                                publicPlaylistCount = publicPlaylists
                            )
                        }
                    }
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                mutableState.update { it.copy(error = "اطلاعات کاربر دریافت نشد؛ دوباره تلاش کنید.") }
            } finally {
                // This runs on cancellation too, so dismissing or reselecting still clears this
                // user's loading flag, with no epoch check.
                mutableState.update {
                    it.copy(profileLoading = it.profileLoading - request.user.publicUid)
                }
            }
        }
    }

    fun dismissPreview() {
        previewJob?.cancel()
        mutableState.update {
            it.copy(
                selectedRequestUid = null,
                watchedCount = null,
                publicPlaylistCount = null
            )
        }
    }

    fun follow(userUid: String) {
        val repository = peopleRepository ?: return
        val profile = state.value.profiles[userUid] ?: return
        // Following is allowed when canFollow is true; an ACCEPTED or PENDING status is let
        // through even without it, so the user can unfollow. For example, PENDING with canFollow
        // false leads to unfollow.
        if ((!profile.canFollow && profile.followStatus !in setOf("ACCEPTED", "PENDING")) || userUid in state.value.busy) return
        val shouldUnfollow = profile.followStatus in setOf("ACCEPTED", "PENDING")
        action(userUid, "دنبال‌کردن انجام نشد؛ دوباره تلاش کنید.") {
            // The returned status replaces followStatus on the profile now in state; if a refresh
            // removed that profile meanwhile, profiles stay unchanged.
            val result = if (shouldUnfollow) repository.unfollow(userUid) else repository.follow(userUid)
            mutableState.update { current ->
                val target = current.profiles[userUid]
                current.copy(
                    profiles = target?.let {
                        current.profiles + (userUid to it.copy(followStatus = result.status))
                    } ?: current.profiles
                )
            }
        }
    }

    /**
     * These actions use the request uid as their busy key, so accepting and rejecting the same
     * request cannot overlap.
     */
    fun accept(requestUid: String) = requestAction(requestUid, "پذیرفتن درخواست ممکن نشد؛ دوباره تلاش کنید.") {
        repository.acceptFriendRequest(requestUid)
    }

    fun reject(requestUid: String) = requestAction(requestUid, "رد کردن درخواست ممکن نشد؛ دوباره تلاش کنید.") {
        repository.rejectFriendRequest(requestUid)
    }

    fun cancelSent(requestUid: String) =
        requestAction(requestUid, "لغو درخواست ممکن نشد؛ دوباره تلاش کنید.") {
            repository.cancelFriendRequest(requestUid)
        }

    /**
     * block uses the user uid as its key; the preview is closed and the lists refreshed only after
     * blockUser returns.
     */
    fun block(userUid: String) = action(userUid, "مسدود کردن کاربر ممکن نشد؛ دوباره تلاش کنید.") {
        repository.blockUser(userUid)
        dismissPreview()
        refresh()
    }

    private fun requestAction(
        requestUid: String,
        errorMessage: String,
        operation: suspend () -> Unit
    ) {
        // If operation throws, dismissPreview and refresh are skipped, and only the error message
        // is shown.
        action(requestUid, errorMessage) {
            operation()
            dismissPreview()
            refresh()
        }
    }

    private fun action(key: String, errorMessage: String, operation: suspend () -> Unit) {
        // Repeated taps on the same key are ignored until its operation finishes.
        if (key in state.value.busy) return
        // Starting any action clears the current error.
        mutableState.update { it.copy(busy = it.busy + key, error = null) }
        viewModelScope.launch {
            try {
                operation()
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                mutableState.update { it.copy(error = errorMessage) }
            } finally {
                // The key is freed on success, failure and cancellation alike.
                mutableState.update { it.copy(busy = it.busy - key) }
            }
        }
    }
}
