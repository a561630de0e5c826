/*
 * Keeps the people-discovery screen state in one StateFlow and deletes the current user's own
 * activity comments. After a successful repository delete, the item is dropped from both activity
 * lists, three scopes are marked dirty and a refresh is requested. A failure records an error
 * keyed by activity id.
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
    private val repository: PeopleDiscoveryRepository,
) : ViewModel() {
    private val mutableState = MutableStateFlow(PeopleDiscoveryUiState())
    val state: StateFlow<PeopleDiscoveryUiState> = mutableState.asStateFlow()
    /**
     * Set of activity scope keys awaiting reload, so repeated deletes add no duplicates.
     */
    private val dirtyActivityScopes = mutableSetOf<String>()

    fun deleteActivityComment(event: FollowingActivityItem) {
        // Only the author may delete, and only for deletable activity types.
        if (event.actor.userUid != state.value.socialProfile.userUid || event.type !in deletableActivityTypes) {
            return
        }
        viewModelScope.launch {
            try {
                repository.deleteActivityComment(event.activityUid)
                // Filtering locally hides the item before the refresh finishes.
                mutableState.update { current ->
                    current.copy(
                        publicActivity = current.publicActivity.filterNot { it.activityUid == event.activityUid },
                        followingActivity = current.followingActivity.filterNot { it.activityUid == event.activityUid },
                    )
                }
                dirtyActivityScopes.addAll(listOf("public", "following", "editorial"))
                refreshDiscoveryActivities()
            } catch (error: Exception) {
                // Rethrowing keeps coroutine cancellation from being reported as a failed delete.
                if (error is CancellationException) throw error
                // Adding the pair replaces any earlier error stored for the same activity id.
                mutableState.update { current ->
                    current.copy(activityReplyErrors = current.activityReplyErrors + (event.activityUid to "حذف نظر انجام نشد"))
                }
            }
        }
    }
}
