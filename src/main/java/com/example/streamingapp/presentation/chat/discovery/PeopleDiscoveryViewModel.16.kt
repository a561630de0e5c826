/*
 * Loads the profiles shown on discovery cards when they are asked for, and publishes every change
 * through one observable UI state. A load first marks the uid as loading and clears its earlier
 * error. It then fetches in viewModelScope, with no more than two repository calls running at
 * once. The result is merged only if the uid's revision is unchanged, and the loading mark and job
 * entry are cleared whatever the outcome. Follow actions are passed on by user uid.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository
) : ViewModel() {

    private val mutableState = MutableStateFlow(PeopleDiscoveryUiState())
    val state: StateFlow<PeopleDiscoveryUiState> = mutableState.asStateFlow()
    /**
     * At most two getCanonicalProfile calls run at a time, and any further loads suspend until a
     * permit is free.
     */
    private val compatibleProfileSlots = Semaphore(2)
    private val relationshipMutationRevisions = mutableMapOf<String, Long>()
    private val compatibleProfileJobs = mutableMapOf<String, Job>()

    fun loadCompatibleProfile(uid: String, force: Boolean = false) {
        // Skips the viewer's own uid and any uid that is already loading; a cached uid is fetched
        // again only when force is true.
        if (
            uid == state.value.socialProfile.userUid ||
            state.value.loadingCompatibleProfiles.contains(uid) ||
            !force && state.value.compatibleProfiles.containsKey(uid)
        ) {
            return
        }
        // A uid with no revision entry counts as revision 0, both here and in the later check.
        val initiatingRevision = relationshipMutationRevisions[uid] ?: 0L
        mutableState.update { current ->
            current.copy(
                loadingCompatibleProfiles = current.loadingCompatibleProfiles + uid,
                compatibleProfileErrors = current.compatibleProfileErrors - uid
            )
        }
        compatibleProfileJobs[uid] = viewModelScope.launch {
            try {
                val profile = compatibleProfileSlots.withPermit {
                    repository.getCanonicalProfile(uid)
                }
                // Drop the result if the relationship changed while it was loading
                if ((relationshipMutationRevisions[uid] ?: 0L) == initiatingRevision) {
                    mutableState.update { current ->
                        current.copy(
                            compatibleProfiles = current.compatibleProfiles +
                                (uid to profile),
                            cardFollowStatuses = profile.followStatus?.let { status ->
                                current.cardFollowStatuses + (uid to status)
                            } ?: current.cardFollowStatuses - uid
                        )
                    }
                }
            } catch (exception: CancellationException) {
                // Rethrown so that cancellation ends the coroutine instead of being recorded as a
                // load error.
                throw exception
            } catch (exception: Exception) {
                mutableState.update { current ->
                    current.copy(compatibleProfileErrors = current.compatibleProfileErrors + uid)
                }
            } finally {
                // This runs on success, error and cancellation alike, so a uid never stays stuck
                // in the loading set.
                mutableState.update { current ->
                    current.copy(loadingCompatibleProfiles = current.loadingCompatibleProfiles - uid)
                }
                compatibleProfileJobs.remove(uid)
            }
        }
    }

    fun followSelectedProfile() {
        // Does nothing when no profile is selected.
        val target = state.value.selectedSocialProfile ?: return
        toggleActivityFollow(target.userUid)
    }

    fun followPerson(userUid: String) {
        toggleActivityFollow(userUid)
    }

}
