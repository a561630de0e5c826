/*
 * Holds the people-discovery screen state in a single StateFlow and fills it from
 * PeopleDiscoveryRepository in coroutines on viewModelScope. Each load reads a revision counter
 * before it starts and writes its result only if no newer load has changed that counter since.
 * Activity lists are kept per scope ("following", "public", "editorial"), each with its own page
 * number, has-more flag, in-flight flag and error entry in sectionErrors.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.model.social.DiscoveryActivityPage
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PeopleFilters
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
    /**
     * Compared by loadMoreActivities before it writes a page.
     */
    private var refreshRevision = 0L
    /**
     * Raised by every refresh of activity, so results from any earlier refresh or load-more are
     * dropped.
     */
    private var activityRevision = 0L

    fun refreshFollowingActivity() {
        // Claims a new revision before launching, so a slower earlier request fails the check
        // below.
        val revision = ++activityRevision
        viewModelScope.launch {
            runCatching { repository.getFollowingActivity() }
                .onSuccess { items ->
                    // Results of a request superseded by a newer one are dropped.
                    if (revision == activityRevision) {
                        mutableState.update { state ->
                            state.copy(
                                followingActivity = items,
                                sectionErrors = state.sectionErrors - SECTION_FOLLOWING_ACTIVITY
                            )
                        }
                    }
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    if (revision == activityRevision) {
                        mutableState.update { state ->
                            state.copy(
                                followingActivity = emptyList(),
                                sectionErrors = state.sectionErrors +
                                    (SECTION_FOLLOWING_ACTIVITY to "دریافت فعالیت‌ها انجام نشد")
                            )
                        }
                    }
                }
        }
    }

    fun selectActivityWatcher(watcher: OnlineWatcher) {
        mutableState.update { it.copy(selectedActivityWatcher = watcher) }
    }

    fun refreshDiscoveryActivities() {
        // Only these three sections map to an activity scope; any other section returns without
        // raising the revision or loading.
        val scope = when (mutableState.value.selectedSection) {
            DiscoverySection.FOLLOWING_ACTIVITY -> "following"
            DiscoverySection.PUBLIC_LISTS -> "editorial"
            DiscoverySection.COMPATIBLE_PEOPLE -> "public"
            else -> return
        }
        val revision = ++activityRevision
        // Reloads the stored page for the scope, or page 1 if none is stored.
        val firstPage = mutableState.value.activityPages[scope] ?: 1
        viewModelScope.launch {
            loadDiscoveryActivity(firstPage, revision, append = false, scope = scope)
        }
    }

    fun loadMoreActivities(scope: String) {
        val state = mutableState.value
        // A missing has-more entry counts as false, so a scope that has never loaded a page cannot
        // load more.
        if (scope in state.loadingActivityScopes || state.activityHasMore[scope] != true) return
        val revision = refreshRevision
        val activityRevisionAtStart = activityRevision
        // Example: a stored page of 2 requests page 3, and with no stored page it requests page 2.
        val nextPage = (state.activityPages[scope] ?: 1) + 1
        // The scope is marked as loading before the coroutine starts, so a second call made at
        // once returns at the guard above.
        mutableState.update {
            it.copy(loadingActivityScopes = it.loadingActivityScopes + scope)
        }
        viewModelScope.launch {
            try {
                // Only the "public" scope sends the current filters; the other scopes send default
                // filters.
                val filters = if (scope == "public") {
                    mutableState.value.filters
                } else {
                    PeopleFilters()
                }
                val page = repository.getDiscoveryActivity(scope, nextPage, filters)
                // Results of a request superseded by a newer refresh are dropped.
                if (revision == refreshRevision && activityRevisionAtStart == activityRevision) {
                    mutableState.update { current ->
                        current.copy(
                            followingActivity = if (scope == "following") {
                                appendUnique(page, current.followingActivity)
                            } else {
                                current.followingActivity
                            },
                            publicActivity = if (scope == "public") {
                                appendUnique(page, current.publicActivity)
                            } else {
                                current.publicActivity
                            },
                            editorialActivity = if (scope == "editorial") {
                                appendUnique(page, current.editorialActivity)
                            } else {
                                current.editorialActivity
                            },
                            activityPages = current.activityPages + (scope to nextPage),
                            activityHasMore = current.activityHasMore +
                                (scope to page.pagination.hasMore),
                            sectionErrors = current.sectionErrors - "${scope}_activity"
                        )
                    }
                }
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                if (revision == refreshRevision && activityRevisionAtStart == activityRevision) {
                    mutableState.update { current ->
                        current.copy(
                            sectionErrors = current.sectionErrors +
                                ("${scope}_activity" to "دریافت فعالیت‌های بیشتر انجام نشد")
                        )
                    }
                }
            } finally {
                // Runs on success, failure, stale results and cancellation, so the scope never
                // stays marked as loading.
                mutableState.update { current ->
                    current.copy(
                        loadingActivityScopes = current.loadingActivityScopes - scope
                    )
                }
            }
        }
    }

    fun updateFilters(filters: PeopleFilters) {
        mutableState.update {
            it.copy(filters = filters)
        }
        // The new filters are stored before refresh() runs, so anything it reads from the state
        // sees them.
        refresh()
    }

    // Appends the page's items, keeping only the first occurrence of each activity uid.
    private fun appendUnique(
        page: DiscoveryActivityPage,
        current: List<FollowingActivityItem>
    ): List<FollowingActivityItem> {
        // HashSet.add returns false for a uid it already holds, so the filter drops that item.
        val cacheKeys = HashSet<Any?>()
        // Existing items come first and win. Example: current uids [a, b] plus page uids [b, c]
        // gives [a, b, c].
        return (current + page.data).filter { cacheKeys.add(it.activityUid) }
    }

    private companion object {
        /**
         * Key used in sectionErrors for the following-activity section.
         */
        const val SECTION_FOLLOWING_ACTIVITY = "following_activity"
    }
}
