/*
 * Renders one row of a lazy list of live watchers by taking the watcher at the given index and
 * passing it to LiveViewerRow, together with follow, watch-request and open-profile actions. The
 * caller shares its state through State holders. The followed and requested sets mark requests as
 * pending, message carries feedback text, and showSheet closes the sheet. Requests run in the
 * supplied coroutine scope, and the sets grow only after a request succeeds.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LiveViewerItemContent(
    private val items: List<OnlineWatcher>,
    private val repository: PeopleDiscoveryRepository,
    private val showSheet: MutableState<Boolean>,
    private val onOpenProfile: (OnlineWatcher) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val message: MutableState<String?>,
    private val followedUsers: MutableState<Set<String>>,
    private val requestedSessions: MutableState<Set<String>>,
    private val requesterAllowsWatch: State<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexing throws if index is outside items, so the caller must keep it below items.size.
        val user = items[index]
        val repositoryResolved = repository
        val allowLiveRequests = requesterAllowsWatch.value
        // These flags are read from the shared sets during composition, so replacing a set
        // recomposes the row with updated pending state.
        val followPendingLocal = followedUsers.value.contains(user.publicUserUid)
        val sessionPendingLocal = requestedSessions.value.contains(user.sessionPublicUid)
        val openProfile: () -> Unit = {
            onOpenProfile(user)
            showSheet.value = false
        }
        val sendFollow: () -> Unit = {
            coroutineScope.launch {
                // On failure, message receives error.message, which may be null and would then
                // clear the feedback text.
                repositoryResolved.requestFollow(user.publicUserUid)
                    .onSuccess {
                        // The set is replaced rather than mutated so the MutableState sees a new
                        // value. Adding a uid that is already present leaves the set unchanged.
                        followedUsers.value = followedUsers.value + user.publicUserUid
                        message.value = "Follow request sent. They can approve from Social."
                    }
                    .onFailure { error -> message.value = error.message }
            }
        }
        val sendSessionRequest: () -> Unit = {
            coroutineScope.launch {
                repositoryResolved.requestLiveSession(user.sessionPublicUid)
                    .onSuccess {
                        // Same update rule as the follow set, keyed by the session uid instead of
                        // the user uid.
                        requestedSessions.value = requestedSessions.value + user.sessionPublicUid
                        message.value = "Request to watch sent. You will be notified when it can start."
                    }
                    .onFailure { error -> message.value = error.message }
            }
        }
        LiveViewerRow(
            user = user,
            repository = repositoryResolved,
            allowLiveRequests = allowLiveRequests,
            followPending = followPendingLocal,
            sessionPending = sessionPendingLocal,
            openProfile = openProfile,
            sendFollow = sendFollow,
            sendSessionRequest = sendSessionRequest
        )
    }
}
