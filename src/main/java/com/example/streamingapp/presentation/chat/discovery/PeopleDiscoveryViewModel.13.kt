/*
 * Holds the state for viewing another user's social profile and paging through that profile's
 * activity feed. Opening a profile by uid loads it from the repository, unless the uid is the
 * signed-in user's own. Closing clears the selection. Activity pages are then fetched one at a
 * time. Every open and close bumps a revision counter, so coroutine results that finish after the
 * profile was replaced or closed are discarded. All state is published through one StateFlow.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository
) : ViewModel() {
    private val mutableState = MutableStateFlow(PeopleDiscoveryUiState())
    val state: StateFlow<PeopleDiscoveryUiState> = mutableState.asStateFlow()
    private var profileCollectionRevision: Long = 0
    /**
     * Each coroutine captures this value when it starts and writes to state only if the value is
     * still the same when its result arrives.
     */
    private var profileRevision: Long = 0

    // A blank uid is treated as the own profile.
    private suspend fun isOwnSocialProfile(userUid: String): Boolean {
        val ownUserUid = state.value.socialProfile.userUid?.takeIf(String::isNotBlank)
        if (ownUserUid != null) return userUid.isBlank() || ownUserUid == userUid
        // The own uid is not cached yet, so the own profile is fetched and stored, marking
        // socialProfileLoaded for other readers.
        val profile = repository.getSocialProfile()
        mutableState.update { current -> current.copy(socialProfile = profile, socialProfileLoaded = true) }
        return userUid.isBlank() || profile.userUid == userUid
    }
    fun openSocialProfile(userUid: String) {
        // A uid equal to the cached own uid returns before the revision changes, so a pending open
        // stays valid.
        if (userUid == state.value.socialProfile.userUid) return
        val revision = ++profileRevision
        profileCollectionRevision += 1
        mutableState.update { current -> current.copy(error = null) }
        viewModelScope.launch {
            runCatching {
                // Leaving here skips both onSuccess and onFailure, so the own profile never
                // becomes selectedSocialProfile. The revision was already bumped, so any earlier
                // pending open is still discarded.
                if (isOwnSocialProfile(userUid)) return@launch
                repository.getCanonicalProfile(userUid)
            }.onSuccess { profile ->
                // Results for a profile that was closed or replaced meanwhile are dropped.
                if (revision == profileRevision) {
                    // The new selection resets every per-profile list and pager, and activity
                    // restarts at page 1.
                    mutableState.update { current -> current.copy(selectedSocialProfile = profile, profileActivities = emptyList(), profileActivityNextPage = 1, profileActivityLoading = false, profileActivityError = false, profileStats = null, profileFollowers = emptyList(), profileFollowing = emptyList(), profileMutualFriends = emptyList(), profileRooms = emptyList(), profilePlaylists = emptyList(), profileCollectionItems = emptyList(), profileCollectionLoading = false, profileCollectionNextPage = null, profileCollectionType = null) }
                }
            }.onFailure { failure -> if (failure is CancellationException) throw failure; if (revision == profileRevision) mutableState.update { current -> current.copy(error = "پروفایل در دسترس نیست") } }
        }
    }
    fun closeSocialProfile() {
        profileRevision += 1
        profileCollectionRevision += 1
        mutableState.update { current -> current.copy(selectedSocialProfile = null, profileCollectionLoading = false, profileCollectionType = null, error = null) }
    }
    fun loadProfileActivity() {
        val currentState = state.value
        // Only profiles with FULL access have an activity feed. A null next page means the last
        // page was already loaded.
        val profile = currentState.selectedSocialProfile?.takeIf { it.access == "FULL" } ?: return
        val page = currentState.profileActivityNextPage ?: return
        // This flag allows only one page request at a time, so repeated scroll triggers cannot
        // fetch the same page twice.
        if (currentState.profileActivityLoading) return
        val revision = profileRevision
        mutableState.update { it.copy(profileActivityLoading = true, profileActivityError = false) }
        viewModelScope.launch {
            try {
                // For example, if page 2 reports hasMore, the next page becomes 3. Items whose
                // activityUid is already present are dropped by distinctBy, which keeps the
                // earlier copy.
                val response = repository.getProfileActivity(profile.userUid, page)
                if (revision == profileRevision) {
                    mutableState.update { current ->
                        current.copy(
                            profileActivities = (current.profileActivities + response.data)
                                .distinctBy(FollowingActivityItem::activityUid),
                            profileActivityNextPage = if (response.pagination.hasMore) page + 1 else null,
                            profileActivityLoading = false
                        )
                    }
                }
            } catch (failure: Exception) {
                // Cancellation is rethrown so that cancelling the coroutine scope is not shown as
                // a load error.
                if (failure is CancellationException) throw failure
                if (revision == profileRevision) {
                    mutableState.update { current ->
                        current.copy(
                            profileActivityLoading = false,
                            profileActivityError = true
                        )
                    }
                }
            }
        }
    }
}
