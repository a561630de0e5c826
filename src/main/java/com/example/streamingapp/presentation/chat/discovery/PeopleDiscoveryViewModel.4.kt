/*
 * Holds the people-discovery screen state in one StateFlow and updates it from coroutines in
 * viewModelScope. Removing a follower marks the uid as in flight, calls the repository, then drops
 * the follower on success or sets an error on failure. The mark is always cleared at the end.
 * Refreshing watchers runs one fetch at a time, replaces the list, keeps the selection in step,
 * and emits navigation the first time a session gains a paired destination.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository
) : ViewModel() {
    private val mutableState = MutableStateFlow(PeopleDiscoveryUiState())
    val state: StateFlow<PeopleDiscoveryUiState> = mutableState.asStateFlow()
    /**
     * Paired session uids already emitted as navigation. The set is never cleared, so each uid
     * navigates at most once for this view model.
     */
    private val consumedPairedSessions = mutableSetOf<String>()
    private var watcherRefreshJob: Job? = null
    /**
     * Bumped for each launched refresh. A result is applied only while it still equals the value
     * captured at launch.
     */
    private var watcherRevision = 0L

    fun removeOwnFollower(userUid: String) {
        // A uid already in followingUserUids has a removal in flight, so a repeat call is ignored.
        if (state.value.followingUserUids.contains(userUid)) return
        invalidatePendingRelationshipRead(userUid)
        mutableState.update { it.copy(followingUserUids = it.followingUserUids + userUid) }
        viewModelScope.launch {
            try {
                repository.removeFollower(userUid)
                mutableState.update { current ->
                    current.copy(ownFollowers = current.ownFollowers.filterNot { it.userUid == userUid })
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                mutableState.update { it.copy(error = exception.persianUserError("دنبال‌کننده حذف نشد")) }
            } finally {
                // Runs after success, failure and cancellation, so the uid never stays marked.
                mutableState.update { it.copy(followingUserUids = it.followingUserUids - userUid) }
            }
        }
    }

    fun refreshWatchers() {
        // Calls made while a fetch is still running are dropped, not queued.
        if (watcherRefreshJob?.isActive == true) return
        val revision = ++watcherRevision
        watcherRefreshJob = viewModelScope.launch {
            runCatching { repository.getOnlineWatchers() }
                .onSuccess { watchers ->
                    if (revision != watcherRevision) return@onSuccess
                    val previousBySession = state.value.onlineWatchers.associateBy { it.sessionPublicUid }
                    // First newly paired session that has not been navigated to yet
                    val navigate = watchers
                        .asSequence()
                        .firstOrNull { watcher ->
                            val destination = watcher.pairedDestination
                            // Example: a session that had no destination last time now has one
                            // whose uid is not consumed, so it is chosen. On the next refresh its
                            // previous entry already has a destination, so it is skipped.
                            destination != null &&
                                destination.pairedSessionPublicUid !in consumedPairedSessions &&
                                previousBySession[watcher.sessionPublicUid]?.pairedDestination == null
                        }
                        ?.pairedDestination
                    navigate?.pairedSessionPublicUid?.let(consumedPairedSessions::add)
                    // Keeps the earlier navigation when nothing new is found. The selected watcher
                    // is swapped for the fresh entry with the same session uid, or becomes null if
                    // that session is gone.
                    mutableState.update {
                        it.copy(
                            onlineWatchers = watchers,
                            navigation = navigate ?: it.navigation,
                            selectedWatcher = it.selectedWatcher?.let { selected ->
                                watchers.firstOrNull { item -> item.sessionPublicUid == selected.sessionPublicUid }
                            },
                            sectionErrors = it.sectionErrors - "online_watchers"
                        )
                    }
                }
                .onFailure { exception ->
                    if (exception is CancellationException) throw exception
                    if (revision != watcherRevision) return@onFailure
                    // A failed fetch clears the list and the selection and records a section error
                    // rather than keeping stale watchers.
                    mutableState.update {
                        it.copy(
                            onlineWatchers = emptyList(),
                            selectedWatcher = null,
                            sectionErrors = it.sectionErrors + (
                                "online_watchers" to "وضعیت آنلاین به‌روز نشد"
                            )
                        )
                    }
                }
        }
    }
}
