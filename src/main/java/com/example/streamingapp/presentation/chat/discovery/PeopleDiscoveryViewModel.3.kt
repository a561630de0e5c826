/*
 * Loads paged lists of the current profile's followers and following into one StateFlow of
 * PeopleDiscoveryUiState. loadOwnPeople checks the request, marks that direction as loading,
 * fetches one page on viewModelScope, merges it into the matching list, and always clears the
 * loading mark. Page numbers, hasMore flags and errors are kept per direction, so each list pages
 * on its own.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.CancellationException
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

    fun loadOwnPeople(direction: String, loadMore: Boolean = false) {
        val clean = direction
        // Only the two known directions are accepted, and a direction already loading is ignored,
        // so repeated calls never start duplicate requests.
        if (clean !in setOf("following", "followers") || clean in state.value.loadingOwnPeople) return
        // Nothing is fetched without a non-blank user uid.
        val uid = state.value.socialProfile.userUid?.takeIf(String::isNotBlank) ?: return
        val nextPage = if (loadMore) {
            val hasMore = if (clean == "followers") state.value.ownFollowersHasMore else state.value.ownFollowingHasMore
            // With no page recorded, a load-more counts from 1 and asks for page 2; if page 3 was
            // last loaded, it asks for page 4.
            if (!hasMore) return
            (state.value.ownPeoplePages[clean] ?: 1) + 1
        } else 1
        // Marks the direction as loading and clears its earlier error before the request starts.
        mutableState.update { it.copy(loadingOwnPeople = it.loadingOwnPeople + clean, ownPeopleErrors = it.ownPeopleErrors - clean) }
        viewModelScope.launch {
            try {
                val page = repository.getProfilePeoplePage(uid, clean, nextPage)
                // Drop the result if the profile changed while the page was loading.
                if (state.value.socialProfile.userUid != uid) return@launch
                mutableState.update { current ->
                    val currentItems = if (clean == "followers") current.ownFollowers else current.ownFollowing
                    // Page 1 replaces the list and later pages append. distinctBy keeps the first
                    // entry per userUid, so overlapping pages do not repeat people.
                    val merged = (if (nextPage == 1) page.data else currentItems + page.data).distinctBy { it.userUid }
                    current.copy(
                        ownFollowers = if (clean == "followers") merged else current.ownFollowers,
                        ownFollowing = if (clean == "following") merged else current.ownFollowing,
                        ownFollowingHasMore = if (clean == "following") page.pagination.hasMore else current.ownFollowingHasMore,
                        ownFollowersHasMore = if (clean == "followers") page.pagination.hasMore else current.ownFollowersHasMore,
                        ownPeoplePages = current.ownPeoplePages + (clean to nextPage)
                    )
                }
            } catch (exception: Exception) {
                // Cancellation is rethrown so that it is not shown as a load error.
                if (exception is CancellationException) throw exception
                mutableState.update { it.copy(ownPeopleErrors = it.ownPeopleErrors + (clean to exception.persianUserError("\u0641\u0647\u0631\u0633\u062a \u06a9\u0627\u0631\u0628\u0631\u0627\u0646 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f"))) }
            } finally {
                // Runs after success, failure, cancellation and the early return, so the direction
                // can be loaded again.
                mutableState.update { it.copy(loadingOwnPeople = it.loadingOwnPeople - clean) }
            }
        }
    }

}
