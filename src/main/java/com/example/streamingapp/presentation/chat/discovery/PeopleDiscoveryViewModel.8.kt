/*
 * Holds the people-discovery screen state in one StateFlow and changes it only through copy-based
 * updates. Those updates come from debounced people search, opening live sessions, selecting
 * groups and joining groups. Each new search cancels the previous job and bumps a revision
 * counter, so only the latest request writes results or errors. Live sessions and groups are
 * looked up in lists already held in the state, so those lists must be filled before the open
 * calls can find anything.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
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
    private var searchJob: Job? = null
    /**
     * Incremented for every accepted query; a launched search writes state only if the revision it
     * captured still equals this value.
     */
    private var searchRevision = 0

    fun updatePeopleSearch(query: String) {
        val normalized = query.take(80)
        // Skips repeated identical text, but a repeat after a failure still runs because
        // searchError is then non-null, which gives a retry path.
        if (normalized == mutableState.value.searchQuery && mutableState.value.searchError == null) return
        searchJob?.cancel()
        val revision = ++searchRevision
        mutableState.update {
            it.copy(
                searchQuery = normalized,
                peopleSearchResults = emptyList(),
                isSearchingPeople = normalized.trim().length >= 2,
                searchError = null,
            )
        }
        if (normalized.trim().length < 2) return
        searchJob = viewModelScope.launch {
            // A short debounce avoids one query per keystroke.
            // Stale searches are ignored by revision.
            delay(300)
            try {
                // The search is sent trimmed, while the untrimmed text, capped at 80 characters,
                // stays in searchQuery for the input field.
                val results = repository.searchPeople(normalized.trim())
                if (revision == searchRevision) {
                    mutableState.update {
                        it.copy(
                            peopleSearchResults = results,
                            isSearchingPeople = false,
                        )
                    }
                }
            } catch (error: Exception) {
                // Cancellation is rethrown so a superseded job simply ends instead of showing an
                // error.
                if (error is CancellationException) throw error
                if (revision == searchRevision) {
                    mutableState.update {
                        it.copy(
                            isSearchingPeople = false,
                            searchError = error.persianUserError(
                                "جستجوی افراد انجام نشد؛ دوباره تلاش کنید.",
                            ),
                        )
                    }
                }
            }
        }
    }

    fun openLiveSession(sessionPublicUid: String) {
        // An unknown uid returns without changing state.
        val session = mutableState.value.liveGroups.find { it.publicUid == sessionPublicUid } ?: return
        mutableState.update { it.copy(activeLiveSession = session) }
        viewModelScope.launch {
            // Messages load after the session is already shown; if loading fails, the session
            // stays open without messages and no error is set.
            runCatching { repository.getPublicLiveMessages(session.groupPublicUid) }
                .onSuccess { messages ->
                    mutableState.update {
                        it.copy(
                            activeLiveSession = it.activeLiveSession?.copy(messages = messages),
                        )
                    }
                }
        }
    }

    fun openGroup(groupPublicUid: String) {
        // Matches either uid field, checking trending groups before recommended ones; when nothing
        // matches, the selection is cleared and an error is shown.
        val group = (mutableState.value.trendingGroups + mutableState.value.recommendedGroups)
            .find { it.groupPublicUid == groupPublicUid || it.publicUid == groupPublicUid }
        mutableState.update {
            it.copy(
                selectedGroup = group,
                errorMessage = if (group == null) "گروه عمومی پیدا نشد" else null,
            )
        }
    }

    fun closeGroup() { mutableState.update { it.copy(selectedGroup = null) } }

    fun joinSelectedGroup() {
        val group = mutableState.value.selectedGroup ?: return
        viewModelScope.launch {
            // Uses the group selected at call time, even if the selection changes before the
            // request completes.
            runCatching { repository.joinRecommendedGroup(group.groupPublicUid) }
                .onSuccess { joinedGroup ->
                    mutableState.update {
                        // Matching by publicUid updates a group that appears in both lists in each
                        // of them.
                        val recommendedGroups = it.recommendedGroups.map { candidate ->
                            if (candidate.publicUid == joinedGroup.publicUid) joinedGroup else candidate
                        }
                        val trendingGroups = it.trendingGroups.map { candidate ->
                            if (candidate.publicUid == joinedGroup.publicUid) joinedGroup else candidate
                        }
                        it.copy(
                            recommendedGroups = recommendedGroups,
                            trendingGroups = trendingGroups,
                            selectedGroup = joinedGroup,
                            errorMessage = null,
                        )
                    }
                }
                .onFailure { error ->
                    mutableState.update {
                        // Only the error is set; selectedGroup and both lists keep their previous
                        // values.
                        it.copy(
                            errorMessage = error.persianUserError("عضویت انجام نشد"),
                        )
                    }
                }
        }
    }
}
