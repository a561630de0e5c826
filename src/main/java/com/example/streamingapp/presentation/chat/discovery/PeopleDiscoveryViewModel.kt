/*
 * Holds the people discovery screen's state in one StateFlow, and every action changes it by
 * copying the current value. When built, it starts a full refresh unless profileOnly is set. It
 * then listens for repository invalidations and, if present, for the recommendation coordinator,
 * and sends each to a reload. Each refresh stream has its own revision counter, so a run that a
 * newer one has replaced skips its final write. refresh is the main path: it marks sections as
 * loading, runs refreshFeeds under supervision, works out the overall error, tells the
 * coordinator, and queues follow-up loads.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.repository.DiscoveryRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

/**
 * Keeps the people discovery screen state in sync with the repositories
 * and the recommendation coordinator.
 */
class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository,
    private val discoveryRepository: DiscoveryRepository? = null,
    private val refreshCoordinator: RecommendationRefreshCoordinator? = null,
    private val profileOnly: Boolean = false
) : ViewModel() {

    private val mutableState = MutableStateFlow(PeopleDiscoveryUiState())
    val state: StateFlow<PeopleDiscoveryUiState> = mutableState.asStateFlow()

    private var refreshJob: Job? = null
    /**
     * Goes up once per refresh call. A run compares its captured value against this after
     * refreshFeeds, so an older run cannot clear isLoading for a newer one.
     */
    private var refreshRevision = 0L

    private var watcherRefreshJob: Job? = null
    private var watcherRevision = 0L

    private var searchJob: Job? = null
    private var searchRevision = 0

    private var pendingRelationshipsJob: Job? = null
    private var pendingRelationshipCursor = 0

    private var profileRevision = 0L
    private var profileCollectionRevision = 0L

    private var activityRevision = 0L
    /**
     * selectSection reloads a section's activities only if that section's scope string is in this
     * set.
     */
    private val dirtyActivityScopes = mutableSetOf<String>()
    private val consumedPairedSessions = mutableSetOf<String>()
    private val refreshPermits = Semaphore(4)
    /**
     * Counter per user. A missing key counts as zero, so the first invalidation stores 1.
     */
    private val relationshipMutationRevisions = mutableMapOf<String, Long>()
    private var latestSocialAutoSave: SocialProfile? = null

    init {
        // In profile-only mode no discovery data loads at startup, but both listeners below are
        // still set up.
        if (!profileOnly) {
            refresh()
        }
        viewModelScope.launch {
            repository.observeInvalidations().collect { invalidation ->
                when (invalidation) {
                    PeopleDiscoveryInvalidation.PEOPLE -> refresh(background = true)
                    PeopleDiscoveryInvalidation.ACTIVITY -> {
                        markActivityDirty()
                        // An activity invalidation always marks activity as dirty. It reloads at
                        // once only when one of these three sections is showing.
                        if (state.value.selectedSection in setOf(
                                DiscoverySection.COMPATIBLE_PEOPLE,
                                DiscoverySection.FOLLOWING_ACTIVITY,
                                DiscoverySection.PUBLIC_LISTS
                            )
                        ) refreshDiscoveryActivities()
                    }
                    PeopleDiscoveryInvalidation.GROUPS -> needsGroupRefresh()
                    PeopleDiscoveryInvalidation.FOLLOWING ->
                        loadOwnPeople("following", forceRefresh = true)
                }
            }
        }
        refreshCoordinator?.let { coordinator ->
            viewModelScope.launch {
                // isSelectedTab reads the current state each time it is called, so the coordinator
                // always sees the tab that is selected at that moment.
                coordinator.observe(
                    profileOnly = profileOnly,
                    isSelectedTab = { state.value.selectedSection == DiscoverySection.TASTE_PROFILE },
                    load = { escalate -> refreshRecommendationSlot(escalate) }
                )
            }
        }
    }

    private val socialAutoSaveMutex = Mutex()
    private val compatibleProfileJobs = mutableMapOf<String, Job>()
    private val compatibleProfileSlots = Semaphore(3)

    private fun invalidatePendingRelationshipRead(userUid: String) {
        relationshipMutationRevisions[userUid] = (relationshipMutationRevisions[userUid] ?: 0L) + 1L
    }

    fun selectSection(section: DiscoverySection) {
        // Picking the section that is already selected does nothing: live-session fields are not
        // cleared and nothing reloads.
        if (state.value.selectedSection == section) return
        // One atomic state transaction, so concurrent state updates are not lost.
        mutableState.update { current ->
            current.copy(
                selectedSection = section,
                sessionRestore = null,
                sessionStart = null,
                syncPlayerState = ""
            )
        }
        // Followers load every time this section is entered. They are not cached here.
        if (section == DiscoverySection.FOLLOWERS) {
            loadOwnPeople("followers")
        }
        // For example, PUBLIC_LISTS maps to "editorial", and its activities reload only if
        // "editorial" is marked dirty. Sections with no scope never reload.
        val scope = when (section) {
            DiscoverySection.COMPATIBLE_PEOPLE -> "public"
            DiscoverySection.PUBLIC_LISTS -> "editorial"
            DiscoverySection.FOLLOWING_ACTIVITY -> "following"
            else -> null
        }
        if (scope != null && scope in dirtyActivityScopes) refreshDiscoveryActivities()
    }

    fun closeLiveSession() {
        mutableState.update {
            it.copy(
                sessionRestore = null,
                syncPlayerState = ""
            )
        }
    }

    fun refreshVisibleContent() {
        refresh()
        val current = state.value
        // Search runs again only when the trimmed query has at least two characters. For example,
        // " a " trims to "a" and is skipped.
        if (current.searchQuery.trim().length >= 2) updatePeopleSearch(current.searchQuery)
        if (current.selectedSection == DiscoverySection.FOLLOWERS) {
            loadOwnPeople("followers")
        }
        if (current.selectedSection == DiscoverySection.FOLLOWING_ACTIVITY) {
            loadOwnPeople("following")
        }
    }

    fun refresh(
        background: Boolean = false
    ) {
        // A background refresh never interrupts one that is running. A foreground refresh cancels
        // the current job and replaces it.
        if (background && refreshJob?.isActive == true) return
        // A background refresh passes the already-loaded activity pages on to refreshFeeds. A
        // foreground refresh starts from an empty map.
        val previousActivityPages = if (background) state.value.activityPages else emptyMap()
        refreshJob?.cancel()
        // All three counters move together, so older discovery, watcher and activity results can
        // all be recognised as stale.
        val requestRevision = ++refreshRevision
        val watcherRequestRevision = ++watcherRevision
        val activityRequestRevision = ++activityRevision
        refreshJob = viewModelScope.launch {
            val requiredSources = setOf(
                "similar_people",
                "recommended_groups",
                "trending_groups",
                "live_groups",
                "online_watchers",
                "broad_people",
                "trending_people",
                "active_watch_chats",
                "public_playlists",
                "review_feed",
                "following_activity",
                "public_activity",
                "editorial_activity",
                "follow_requests",
                "filter_options",
                "social_profile",
                "similar_taste_playlists",
                "trending_playlists"
            )
            // A foreground refresh shows the spinner and marks all eighteen sources as loading. A
            // background one leaves loadingSections empty, so the existing content stays on
            // screen.
            mutableState.update {
                it.copy(
                    isLoading = !background,
                    loadingSections = if (background) emptySet() else requiredSources,
                    errorMessage = null
                )
            }
            // Inside supervisorScope, one child failing does not cancel its siblings, and the
            // block returns only after every child has finished.
            supervisorScope {
                refreshFeeds(
                    requestRevision = activityRequestRevision,
                    previousActivityPages = previousActivityPages,
                    discoveryRevision = requestRevision,
                    background = background,
                    watcherRevision = watcherRequestRevision
                )
            }
            // A newer refresh has started, so this run leaves the state and the follow-up loads to
            // that newer run.
            if (requestRevision != refreshRevision) return@launch
            mutableState.update {
                it.copy(
                    isLoading = false,
                    errorMessage = if (requiredSources.all { source ->
                            it.sectionErrors.containsKey(source)
                        }
                    ) {
                        "کشف افراد در دسترس نیست"
                    } else {
                        null
                    }
                )
            }
            refreshCoordinator?.markFetchCompletedFromServer()
            // Following loads only if no page exists yet. Followers load only if that section is
            // showing and has no page yet.
            if (state.value.ownPeoplePages["following"] == null) loadOwnPeople("following")
            if (state.value.selectedSection == DiscoverySection.FOLLOWERS &&
                state.value.ownPeoplePages["followers"] == null
            ) {
                loadOwnPeople("followers")
            }
            refreshPendingRelationships()
        }
    }

    /**
     * Puts the people list first, then one card per watcher: the existing card with the same uid,
     * or a new card marked as watching now. distinctBy keeps the first card it meets, so an
     * existing card wins. For example, people [A] and watchers [A, B] give [A, A, B'], which
     * becomes [A, B'].
     */
    private fun mergeWatcherPeople(
        people: List<SocialPersonCard>,
        watchers: List<OnlineWatcher>
    ): List<SocialPersonCard> =
        (people + watchers.map { watcher ->
            people.firstOrNull { it.userUid == watcher.publicUserUid }
                ?: SocialPersonCard(
                    userUid = watcher.publicUserUid,
                    displayName = watcher.displayName,
                    avatarUrl = watcher.avatarUrl,
                    privacyMode = "FULL",
                    currentTitleEn = watcher.currentTitle.title,
                    compatibilityLabel = watcher.compatibilityLabel,
                    watcherTitles = watcher.currentTitles,
                    watchingNow = true
                )
        }).distinctBy { it.userUid }

}
