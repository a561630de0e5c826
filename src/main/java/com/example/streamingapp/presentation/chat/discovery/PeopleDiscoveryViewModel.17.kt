/*
 * Handles follow toggles and chat requests for a people-discovery screen, writing every outcome
 * into one shared MutableStateFlow that the exposed state reads. A toggle marks the uid as in
 * flight and fetches the canonical profile. It then picks follow or unfollow from that profile's
 * status and copies the returned status into every list and map that shows the user. Afterwards
 * the uid is released, and if a compatible profile for it is held, a forced reload runs once any
 * earlier load has joined. Chat requests go through performProfileChatAction, either for the
 * selected profile or for a given uid.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Either of these statuses counts as an existing relationship, so a toggle on such a profile
 * unfollows.
 */
private const val FOLLOW_STATUS_ACCEPTED = "ACCEPTED"
private const val FOLLOW_STATUS_PENDING = "PENDING"

class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository,
    private val mutableState: MutableStateFlow<PeopleDiscoveryUiState>,
    val state: StateFlow<PeopleDiscoveryUiState>,
    private val compatibleProfileJobs: Map<String, Job>,
) : ViewModel() {

    // Follows or unfollows the given user. The uid stays in followingUserUids while the
    // request runs, and the compatible profile is reloaded once it has finished.
    fun toggleActivityFollow(userUid: String) {
        // Toggling one's own profile is ignored before any state is changed.
        if (userUid == state.value.socialProfile.userUid) return
        // A uid already in followingUserUids has a request running, so a repeated tap is dropped
        // instead of sending a duplicate follow or unfollow.
        if (userUid in mutableState.value.followingUserUids) return
        invalidatePendingRelationshipRead(userUid)
        mutableState.update { it.copy(followingUserUids = it.followingUserUids + userUid) }
        viewModelScope.launch {
            try {
                if (isOwnSocialProfile(userUid)) return@launch
                val profile = repository.getCanonicalProfile(userUid)
                val result = when {
                    // For example, a PENDING status means a request already exists, so the toggle
                    // cancels it by unfollowing. With no status and canFollow false, nothing is
                    // sent and only the finally block runs.
                    profile.followStatus in setOf(FOLLOW_STATUS_PENDING, FOLLOW_STATUS_ACCEPTED) ->
                        repository.unfollow(userUid)
                    profile.canFollow -> repository.follow(userUid)
                    else -> null
                } ?: return@launch
                val status = result.status
                mutableState.update { current ->
                    current.copy(
                        cardFollowStatuses = current.cardFollowStatuses + (userUid to status),
                        compatibleProfiles = current.compatibleProfiles[userUid]?.let {
                            // Only a compatible profile that is already cached is updated; no
                            // entry is added for a user who was never loaded.
                            current.compatibleProfiles + (userUid to it.copy(followStatus = status))
                        } ?: current.compatibleProfiles,
                        broadPeople = current.broadPeople.map { if (it.userUid == userUid) it.copy(followStatus = status) else it },
                        profilePeople = current.profilePeople.map { if (it.userUid == userUid) it.copy(followStatus = status) else it },
                        ownFollowing = current.ownFollowing.filterNot { it.userUid == userUid && status !in setOf(FOLLOW_STATUS_ACCEPTED, FOLLOW_STATUS_PENDING) },
                        ownFollowers = current.ownFollowers.map { if (it.userUid == userUid) it.copy(followStatus = status) else it },
                        selectedSocialProfile = current.selectedSocialProfile?.let { if (it.userUid == userUid) it.copy(followStatus = status) else it },
                        actionMessage = when (status) {
                            FOLLOW_STATUS_PENDING -> "درخواست دنبال‌کردن ارسال شد"
                            FOLLOW_STATUS_ACCEPTED -> "دنبال شد"
                            else -> "دنبال‌کردن لغو شد"
                        },
                    )
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the coroutine stops normally instead of showing an
                // error message.
                throw error
            } catch (error: Exception) {
                mutableState.update {
                    it.copy(actionMessage = error.persianUserError("تغییر دنبال‌کردن انجام نشد"))
                }
            } finally {
                // This runs after success, a skipped request and failure alike, so the uid is
                // never left marked as in flight.
                mutableState.update { it.copy(followingUserUids = it.followingUserUids - userUid) }
                if (state.value.compatibleProfiles.containsKey(userUid)) {
                    // Wait for a running load of this profile before forcing a fresh one.
                    compatibleProfileJobs[userUid]?.join()
                    loadCompatibleProfile(userUid, force = true)
                }
            }
        }
    }

    fun sendChatRequestToSelectedProfile() {
        // Does nothing when no profile is selected.
        val uid = state.value.selectedSocialProfile?.userUid ?: return
        performProfileChatAction(uid, requireSelection = true)
    }

    fun sendCompatibleChatRequest(uid: String) {
        performProfileChatAction(uid, requireSelection = false)
    }

}
