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
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.DiscoveryActivityPage
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.domain.model.social.PeopleFilters
import com.example.streamingapp.domain.model.social.PlaylistEngagement
import com.example.streamingapp.domain.model.social.SocialGroupSummary
import com.example.streamingapp.domain.model.social.SocialIdentityInput
import com.example.streamingapp.domain.model.social.SocialIdentityValidation
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.model.social.SocialReviewSummary
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.domain.repository.DiscoveryRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import java.net.SocketTimeoutException
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeout

/**
 * Either of these statuses counts as an existing relationship, so a toggle on such a profile
 * unfollows.
 */
private const val FOLLOW_STATUS_ACCEPTED = "ACCEPTED"
private const val FOLLOW_STATUS_PENDING = "PENDING"

/**
 * Keeps the people discovery screen state in sync with the repositories
 * and the recommendation coordinator.
 */
class PeopleDiscoveryViewModel(
    internal val repository: PeopleDiscoveryRepository,
    internal val discoveryRepository: DiscoveryRepository? = null,
    private val refreshCoordinator: RecommendationRefreshCoordinator? = null,
    internal val profileOnly: Boolean = false
) : ViewModel() {

    internal val mutableState = MutableStateFlow(PeopleDiscoveryUiState())
    val state: StateFlow<PeopleDiscoveryUiState> = mutableState.asStateFlow()

    private var refreshJob: Job? = null
    /**
     * Goes up once per refresh call. A run compares its captured value against this after
     * refreshFeeds, so an older run cannot clear isLoading for a newer one.
     */
    internal var refreshRevision = 0L

    private var watcherRefreshJob: Job? = null
    private var watcherRevision = 0L

    private var searchJob: Job? = null
    private var searchRevision = 0

    private var pendingRelationshipsJob: Job? = null
    private var pendingRelationshipCursor = 0

    private var profileRevision = 0L
    private var profileCollectionRevision = 0L

    internal var activityRevision = 0L
    /**
     * selectSection reloads a section's activities only if that section's scope string is in this
     * set.
     */
    internal val dirtyActivityScopes = mutableSetOf<String>()
    private val consumedPairedSessions = mutableSetOf<String>()
    internal val refreshPermits = Semaphore(4)
    /**
     * Counter per user. A missing key counts as zero, so the first invalidation stores 1.
     */
    internal val relationshipMutationRevisions = mutableMapOf<String, Long>()
    private var latestSocialAutoSave: SocialProfile? = null

    init {
        // In profile-only mode no discovery data loads at startup, but both listeners below are
        // still set up.
        if (!profileOnly) {
            refresh()
        }
        viewModelScope.launch {
            // Each invalidation also goes to the feed's filter collector, which marks the scopes it
            // touches, reloads the shown section and refreshes the watchers.
            val filterCollector = PeopleDiscoveryFilterCollector(this@PeopleDiscoveryViewModel)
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
                        loadOwnPeople("following")
                }
                filterCollector.emit(invalidation)
            }
        }
        refreshCoordinator?.let { coordinator ->
            viewModelScope.launch {
                // Each later recommendation revision reloads the feeds in the background.
                PeopleDiscoveryRevisionWatcher(coordinator, this@PeopleDiscoveryViewModel).watch()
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
                activeLiveSession = null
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
                activeLiveSession = null
            )
        }
    }

    fun refreshVisibleContent() {
        refresh()
        val current = state.value
        // Search runs again only when the trimmed query has at least two characters. For example,
        // " a " trims to "a" and is skipped.
        if (current.searchQuery.trim().length >= 2) {
            // Clearing the query first lets updatePeopleSearch run the unchanged text again.
            mutableState.update { it.copy(searchQuery = "") }
            updatePeopleSearch(current.searchQuery)
        }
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
                    error = null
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
                    error = if (requiredSources.all { source ->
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
     * Starts one child per source in the caller's scope. Each child fetches under
     * runRefreshRequest, which drops results of a replaced refresh, clears the source's loading key
     * and records or clears its error. Activity scopes reload as many pages as were loaded before.
     */
    private fun CoroutineScope.refreshFeeds(
        requestRevision: Long,
        previousActivityPages: Map<String, Int>,
        discoveryRevision: Long,
        background: Boolean,
        watcherRevision: Long
    ) {
        val discoveryCurrent = { discoveryRevision == refreshRevision }
        fun <T> source(
            key: String,
            current: () -> Boolean = discoveryCurrent,
            publish: (PeopleDiscoveryUiState, Result<T>) -> PeopleDiscoveryUiState,
            fetch: suspend () -> T
        ) {
            launch { runRefreshRequest(discoveryRevision, key, background, current, publish, fetch) }
        }
        source("social_profile", publish = { s, r ->
            r.fold({ s.copy(socialProfile = it, socialProfileLoaded = true) }, { s })
        }, fetch = PeopleDiscoverySocialProfileFetch(this@PeopleDiscoveryViewModel)::invoke)
        source("filter_options", publish = { s, r ->
            s.copy(filterOptions = r.getOrDefault(s.filterOptions))
        }, fetch = FetchPeopleFilterOptions(this@PeopleDiscoveryViewModel)::invoke)
        source("similar_people", publish = { s, r ->
            s.copy(compatiblePeople = r.getOrDefault(emptyList()))
        }, fetch = PeopleDiscoveryCompatiblePeopleFetch(this@PeopleDiscoveryViewModel)::invoke)
        source("broad_people", publish = { s, r ->
            val people = r.getOrDefault(emptyList())
            s.copy(broadPeople = people, broadPeopleSource = people)
        }, fetch = FetchBroadPeople(this@PeopleDiscoveryViewModel)::invoke)
        val filters = state.value.filters
        source("trending_people", publish = { s, r ->
            s.copy(trendingPeople = r.getOrDefault(emptyList()))
        }, fetch = { fetchTrendingPeople(filters) })
        source("recommended_groups", publish = { s, r ->
            s.copy(recommendedGroups = r.getOrDefault(emptyList()))
        }, fetch = FetchRecommendedGroups(this@PeopleDiscoveryViewModel)::invoke)
        source("trending_groups", publish = { s, r ->
            s.copy(trendingGroups = r.getOrDefault(emptyList()))
        }, fetch = FetchTrendingGroups(this@PeopleDiscoveryViewModel)::invoke)
        source("live_groups", publish = { s, r ->
            s.copy(liveGroups = r.getOrDefault(emptyList()))
        }, fetch = FetchLiveGroups(this@PeopleDiscoveryViewModel)::invoke)
        source("online_watchers", current = { watcherRevision == this@PeopleDiscoveryViewModel.watcherRevision }, publish = { s, r ->
            s.copy(onlineWatchers = r.getOrDefault(emptyList()))
        }, fetch = FetchOnlineWatchers(this@PeopleDiscoveryViewModel)::invoke)
        source("active_watch_chats", publish = { s, r ->
            s.copy(activeWatchChats = r.getOrDefault(emptyList()))
        }, fetch = { fetchActiveWatchChats() })
        source("follow_requests", publish = { s, r ->
            s.copy(incomingFollowRequests = r.getOrDefault(emptyList()))
        }, fetch = FetchIncomingFollowRequests(this@PeopleDiscoveryViewModel)::invoke)
        source("public_playlists", publish = { s, r ->
            s.copy(publicPlaylists = r.getOrDefault(emptyList()))
        }, fetch = PeopleDiscoveryPublicPlaylistsFetch(this@PeopleDiscoveryViewModel)::invoke)
        source("review_feed", publish = { s, r ->
            s.copy(reviewFeed = r.getOrDefault(emptyList()))
        }, fetch = FetchReviewFeed(this@PeopleDiscoveryViewModel)::invoke)
        source("similar_taste_playlists", publish = { s, r ->
            s.copy(similarTastePlaylists = r.getOrDefault(emptyList()))
        }, fetch = FetchSimilarTastePlaylists(this@PeopleDiscoveryViewModel)::invoke)
        source("trending_playlists", publish = { s, r ->
            s.copy(trendingPlaylists = r.getOrDefault(emptyList()))
        }, fetch = FetchTrendingPlaylists(this@PeopleDiscoveryViewModel)::invoke)
        listOf("following", "public", "editorial").forEach { scope ->
            source<DiscoveryActivityPage>("${scope}_activity", current = { requestRevision == activityRevision }, publish = { s, r ->
                val items = r.getOrNull()?.data.orEmpty()
                s.copy(
                    followingActivity = if (scope == "following") items else s.followingActivity,
                    publicActivity = if (scope == "public") items else s.publicActivity,
                    editorialActivity = if (scope == "editorial") items else s.editorialActivity,
                    activityPages = s.activityPages + (scope to (previousActivityPages[scope] ?: 1)),
                    activityHasMore = s.activityHasMore + (scope to (r.getOrNull()?.pagination?.hasMore == true))
                )
            }, fetch = { loadDiscoveryActivity(previousActivityPages, scope, if (scope == "public") filters else PeopleFilters()) })
        }
    }

    /**
     * Marks every activity scope for a reload the next time its section is shown.
     */
    private fun markActivityDirty() {
        dirtyActivityScopes.addAll(listOf("public", "following", "editorial"))
    }

    /**
     * Groups come with the discovery feeds, so a group change reloads them in the background.
     */
    private fun needsGroupRefresh() {
        refresh(background = true)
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
                    access = "FULL",
                    activityLabel = watcher.currentTitle.title,
                    reasonLabel = watcher.compatibilityLabel,
                    representativeTitles = watcher.currentTitles,
                    isOnline = true
                )
        }).distinctBy { it.userUid }


    /*
     * Picks users whose follow or chat request is still pending and re-polls their status, drawing
     * them from tracked profiles, rendered cards, the status overlay and the selected profile in the
     * current UI state. Each call polls a rotating batch of at most three users, and a cursor advances
     * so that repeated calls cycle through every candidate.
     */
    /**
     * Runs block with an 8-second limit. A timeout becomes a SocketTimeoutException failure and
     * other exceptions become failures, while cancellation is rethrown so the coroutine still
     * stops.
     */
    internal suspend fun <T> isolated(block: suspend () -> T): Result<T> =
        try {
            Result.success(withTimeout(8_000) { block() })
        } catch (error: TimeoutCancellationException) {
            Result.failure(SocketTimeoutException("Social discovery surface timed out"))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Result.failure(error)
        }

    fun refreshPendingRelationships() {
        // Returns early while an earlier batch is still running, so batches never overlap.
        if (pendingRelationshipsJob?.isActive == true) return

        val current = state.value
        val trackedPendingIds = current.compatibleProfiles.values
            .filter { profile -> profile.followStatus == "PENDING" || profile.chatRequestStatus.equals("pending", ignoreCase = true) }
            .map(CanonicalSocialProfile::userUid)
        val renderedPendingIds = (current.ownFollowers + current.ownFollowing + current.profilePeople)
            .filter { card -> (current.cardFollowStatuses[card.userUid] ?: card.followStatus) == "PENDING" }
            .map(SocialPersonCard::userUid)
        val overlayPendingIds = current.cardFollowStatuses
            .filter { (_, status) -> status == "PENDING" }
            .keys
        val selectedPendingId = current.selectedSocialProfile
            ?.takeIf { profile -> profile.followStatus == "PENDING" || profile.chatRequestStatus.equals("pending", ignoreCase = true) }
            ?.userUid
        val candidates = (trackedPendingIds + renderedPendingIds + overlayPendingIds + listOfNotNull(selectedPendingId))
            .distinct()
            // Skip users already followed or with a chat request in flight.
            .filter { it !in current.followingUserUids && it !in current.chatRequestBusyUsers }
        if (candidates.isEmpty()) return

        // Poll at most three users per call, rotating through the candidates.
        val start = pendingRelationshipCursor.mod(candidates.size)
        // Example: with 5 candidates and cursor 4, start is 4, the batch takes indices 4, 0 and 1,
        // and the new cursor is 2.
        val batch = (0 until min(3, candidates.size)).map { offset ->
            candidates[(start + offset).mod(candidates.size)]
        }
        pendingRelationshipCursor = (start + batch.size).mod(candidates.size)
        pendingRelationshipsJob = viewModelScope.launch {
            refreshPendingRelationships(batch)
        }
    }

    /*
     * Loads paged lists of the current profile's followers and following into one StateFlow of
     * PeopleDiscoveryUiState. loadOwnPeople checks the request, marks that direction as loading,
     * fetches one page on viewModelScope, merges it into the matching list, and always clears the
     * loading mark. Page numbers, hasMore flags and errors are kept per direction, so each list pages
     * on its own.
     */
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

    /*
     * Holds the people-discovery screen state in one StateFlow and updates it from coroutines in
     * viewModelScope. Removing a follower marks the uid as in flight, calls the repository, then drops
     * the follower on success or sets an error on failure. The mark is always cleared at the end.
     * Refreshing watchers runs one fetch at a time, replaces the list, keeps the selection in step,
     * and emits navigation the first time a session gains a paired destination.
     */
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

    /*
     * Holds the people-discovery screen state in a single StateFlow and fills it from
     * PeopleDiscoveryRepository in coroutines on viewModelScope. Each load reads a revision counter
     * before it starts and writes its result only if no newer load has changed that counter since.
     * Activity lists are kept per scope ("following", "public", "editorial"), each with its own page
     * number, has-more flag, in-flight flag and error entry in sectionErrors.
     */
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
        mutableState.update { it.copy(selectedWatcher = watcher) }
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
            refreshDiscoveryActivities(firstPage, revision, scope)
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

    /*
     * Keeps the discovery screen's UI state in one state flow and turns user actions on public
     * playlists and followed activity into repository calls on the view model's scope. Rating,
     * reacting to and save-toggling a playlist all follow one pattern. On success, the returned
     * engagement goes to applyPublicPlaylistEngagement. On failure, a fixed message is written to the
     * state's error field. Replying to an activity also tracks per-activity in-flight and error
     * entries and a success counter, then calls refreshFollowingActivity.
     */
    fun ratePublicPlaylist(playlistUid: String, rating: Int) {
        viewModelScope.launch {
            // runCatching turns any repository exception into a failure. The rating is passed on
            // unchecked, so any range rule is left to the repository.
            runCatching { repository.ratePlaylist(playlistUid, rating) }
                .onSuccess { engagement ->
                    applyPublicPlaylistEngagement(playlistUid, engagement)
                }
                .onFailure { throwable ->
                    mutableState.update {
                        it.copy(
                            error = throwable.persianUserError("ثبت امتیاز پلی\u200cلیست انجام نشد")
                        )
                    }
                }
        }
    }

    fun reactToPublicPlaylist(
        playlistUid: String,
        reaction: String
    ) {
        viewModelScope.launch {
            runCatching {
                repository.reactToPlaylist(playlistUid, reaction)
            }
                .onSuccess { engagement ->
                    applyPublicPlaylistEngagement(playlistUid, engagement)
                }
                .onFailure { throwable ->
                    mutableState.update {
                        it.copy(
                            error = throwable.persianUserError(
                                "ثبت واکنش پلی\u200cلیست انجام نشد"
                            )
                        )
                    }
                }
        }
    }

    fun togglePublicPlaylistSave(playlistUid: String) {
        viewModelScope.launch {
            runCatching { repository.togglePlaylistSave(playlistUid) }
                .onSuccess { engagement ->
                    applyPublicPlaylistEngagement(playlistUid, engagement)
                }
                .onFailure { throwable ->
                    mutableState.update {
                        it.copy(
                            error = throwable.persianUserError("ذخیره\u0654 پلی\u200cلیست انجام نشد")
                        )
                    }
                }
        }
    }

    fun replyToFollowingActivity(
        activityUid: String,
        body: String
    ) {
        val normalizedBody = body.trim()
        // A blank or whitespace-only body is ignored, as is an activity that already has a reply
        // in flight, so a repeated tap sends only one request.
        if (normalizedBody.isEmpty() || mutableState.value.replyingActivityUids.contains(activityUid)) return
        // The activity is marked busy and its old error is cleared synchronously, before launch,
        // so the guard above sees the change at once.
        mutableState.update {
            it.copy(
                replyingActivityUids = it.replyingActivityUids + activityUid,
                activityReplyErrors = it.activityReplyErrors - activityUid
            )
        }
        viewModelScope.launch {
            runCatching { repository.replyToFollowingActivity(activityUid, normalizedBody) }
                .onSuccess {
                    mutableState.update {
                        // Counts successful replies per activity: a missing entry becomes 1 and
                        // the next success makes it 2, so each success gives that key a new value
                        // even when the notice text is the same.
                        it.copy(
                            replyingActivityUids = it.replyingActivityUids - activityUid,
                            activityReplyAcknowledgements = it.activityReplyAcknowledgements +
                                (activityUid to ((it.activityReplyAcknowledgements[activityUid] ?: 0L) + 1L)),
                            socialActionMessage = "پاسخ شما ثبت شد"
                        )
                    }
                    // Runs after the state update, so the busy flag is already cleared when the
                    // refresh starts.
                    refreshFollowingActivity()
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    mutableState.update {
                        it.copy(
                            replyingActivityUids = it.replyingActivityUids - activityUid,
                            activityReplyErrors = it.activityReplyErrors + (
                                activityUid to "ثبت پاسخ انجام نشد"
                                )
                        )
                    }
                }
        }
    }

    /*
     * Holds the discovery screen state in one MutableStateFlow and changes it only through atomic
     * update calls, so each coroutine copies the latest state rather than a stale one. Reaction
     * toggles and replies mark the activity uid as in flight, launch a repository call in
     * viewModelScope, patch the result into state and then clear the mark. Cancellation is rethrown on
     * both paths so the scope can stop the work. Other failures become a state message or a
     * per-activity error. Playlist engagement figures are copied onto the matching public playlist.
     */
    /**
     * Sends the opposite of the current liked flag. If the event has no reaction object there is
     * nothing to toggle, so it returns before marking anything in flight.
     */
    fun toggleActivityLike(scope: String, event: FollowingActivityItem) {
        val uid = event.activityUid
        val current = event.activityReaction ?: return
        // Ignore repeated taps while a reaction for this activity is in flight.
        if (uid in mutableState.value.reactingActivityUids) return
        mutableState.update { it.copy(reactingActivityUids = it.reactingActivityUids + uid) }
        viewModelScope.launch {
            try {
                val reaction = repository.reactToActivity(uid, scope, !current.liked)
                // The returned reaction replaces the reaction on every item with this uid in all
                // three activity lists, since the same activity may appear in more than one list.
                // Items with other uids are kept as they are.
                mutableState.update { state ->
                    fun List<FollowingActivityItem>.patch(): List<FollowingActivityItem> =
                        map { item ->
                            if (item.activityUid == uid) item.copy(activityReaction = reaction) else item
                        }
                    state.copy(
                        publicActivity = state.publicActivity.patch(),
                        followingActivity = state.followingActivity.patch(),
                        editorialActivity = state.editorialActivity.patch()
                    )
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (e: Exception) {
                mutableState.update { it.copy(socialActionMessage = "ثبت واکنش انجام نشد") }
            } finally {
                // Runs after success, failure and cancellation alike, so the uid is never left
                // blocking later taps.
                mutableState.update { it.copy(reactingActivityUids = it.reactingActivityUids - uid) }
            }
        }
    }

    /**
     * Trims the body and drops blank text or a second reply while one is in flight for this uid.
     * Starting a reply also clears any earlier error stored for the uid.
     */
    fun replyToDiscoveryActivity(activity: FollowingActivityItem, body: String) {
        val uid = activity.activityUid
        val cleanText = body.trim()
        if (cleanText.isEmpty() || uid in mutableState.value.replyingActivityUids) return
        mutableState.update {
            it.copy(
                replyingActivityUids = it.replyingActivityUids + uid,
                activityReplyErrors = it.activityReplyErrors - uid
            )
        }
        viewModelScope.launch {
            runCatching {
                repository.replyToDiscoveryActivity(activity, cleanText)
            }.onSuccess {
                // Bumps a per-uid acknowledgement counter, where a missing entry counts as 0 so
                // the first success stores 1, and appends the trimmed text to the uid's local
                // replies. The in-flight mark is removed in the same update.
                mutableState.update {
                    val localReplies = it.activityLocalReplies[uid].orEmpty()
                    it.copy(
                        replyingActivityUids = it.replyingActivityUids - uid,
                        activityReplyAcknowledgements = it.activityReplyAcknowledgements + (
                            uid to (it.activityReplyAcknowledgements[uid] ?: 0L) + 1L
                            ),
                        activityLocalReplies = it.activityLocalReplies + (
                            uid to (localReplies + cleanText)
                            ),
                        socialActionMessage = "پاسخ شما ثبت شد"
                    )
                }
                refreshDiscoveryActivities()
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // Cancellation has already been rethrown, so only other failures reach here. The
                // error is stored under this uid, and the in-flight mark is removed in the same
                // update.
                mutableState.update {
                    it.copy(
                        replyingActivityUids = it.replyingActivityUids - uid,
                        activityReplyErrors = it.activityReplyErrors + (uid to "ثبت پاسخ انجام نشد")
                    )
                }
            }
        }
    }

    private fun applyPublicPlaylistEngagement(
        playlistUid: String,
        engagement: PlaylistEngagement
    ) {
        // Only playlists whose uid matches are replaced, each taking every engagement field from
        // the given engagement. Other playlists are kept unchanged, and if nothing matches, the
        // list content stays the same.
        mutableState.update { state ->
            state.copy(
                publicPlaylists = state.publicPlaylists.map { playlist ->
                    if (playlist.playlistUid == playlistUid) {
                        playlist.copy(
                            averageRating = engagement.averageRating,
                            ratingCount = engagement.ratingCount,
                            likesCount = engagement.likesCount,
                            dislikesCount = engagement.dislikesCount,
                            commentsCount = engagement.commentsCount,
                            myRating = engagement.myRating,
                            myReaction = engagement.myReaction,
                            isSaved = engagement.isSaved,
                            savesCount = engagement.savesCount,
                            viewsCount = engagement.viewsCount,
                            playsCount = engagement.playsCount
                        )
                    } else {
                        playlist
                    }
                }
            )
        }
    }

    /*
     * Holds the people-discovery screen state in one StateFlow and changes it only through copy-based
     * updates. Those updates come from debounced people search, opening live sessions, selecting
     * groups and joining groups. Each new search cancels the previous job and bumps a revision
     * counter, so only the latest request writes results or errors. Live sessions and groups are
     * looked up in lists already held in the state, so those lists must be filled before the open
     * calls can find anything.
     */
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
                searchResults = emptyList(),
                isSearching = normalized.trim().length >= 2,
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
                            searchResults = results,
                            isSearching = false,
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
                            isSearching = false,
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
                error = if (group == null) "گروه عمومی پیدا نشد" else null,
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
                            error = null,
                        )
                    }
                }
                .onFailure { error ->
                    mutableState.update {
                        // Only the error is set; selectedGroup and both lists keep their previous
                        // values.
                        it.copy(
                            error = error.persianUserError("عضویت انجام نشد"),
                        )
                    }
                }
        }
    }

    /*
     * Holds the people-discovery screen state in one StateFlow and changes it only through
     * copy-on-update calls. Each action reads the current state, runs a repository call in
     * viewModelScope, and on success merges the result back into the latest state. Any failure is
     * turned into a user-facing message stored in error.
     */
    fun updateLiveChatDraft(value: String) {
        mutableState.update { it.copy(liveChatDraft = value) }
    }

    fun sendLiveChatDraft() {
        val session = mutableState.value.activeLiveSession ?: return
        val text = mutableState.value.liveChatDraft.trim()
        // Returns without doing anything if there is no active session, the session disallows
        // chat, or the draft is empty after trimming. Only the trimmed text is sent.
        if (!session.mayChat || text.isEmpty()) return
        viewModelScope.launch {
            runCatching {
                // On success, the returned message is appended to the active session as it stands
                // when the call finishes, and the draft is cleared. On failure, the draft is kept
                // and only error changes.
                repository.sendPublicLiveMessage(
                    session.groupPublicUid,
                    text,
                )
            }
            .onSuccess { message ->
                mutableState.update { current ->
                    current.copy(
                        activeLiveSession = current.activeLiveSession?.copy(
                            messages = current.activeLiveSession.messages + message,
                        ),
                        liveChatDraft = "",
                    )
                }
            }
            .onFailure { error ->
                mutableState.update { it.copy(error = error.persianUserError()) }
            }
        }
    }

    fun joinCurrentGroup() {
        val session = mutableState.value.activeLiveSession ?: return
        viewModelScope.launch {
            // The joined group replaces the entry with the same publicUid in liveGroups and also
            // becomes the active session. If no entry matches, liveGroups stays as it was.
            runCatching { repository.joinPublicGroup(session.groupPublicUid) }
                .onSuccess { joined ->
                    mutableState.update { current ->
                        current.copy(
                            liveGroups = current.liveGroups.map { group ->
                                if (group.publicUid == joined.publicUid) joined else group
                            },
                            activeLiveSession = joined,
                        )
                    }
                }
                .onFailure { error ->
                    mutableState.update { it.copy(error = error.persianUserError()) }
                }
        }
    }

    fun sendWatchRequest(sessionPublicUid: String) {
        viewModelScope.launch {
            // Only watchers whose sessionPublicUid matches receive the returned status and request
            // uid. If none match, onlineWatchers is unchanged.
            runCatching { repository.sendWatchRequest(sessionPublicUid) }
                .onSuccess { result ->
                    mutableState.update { current ->
                        current.copy(
                            onlineWatchers = current.onlineWatchers.map { watcher ->
                                if (watcher.sessionPublicUid != sessionPublicUid) {
                                    watcher
                                } else {
                                    watcher.copy(
                                        requestState = result.status,
                                        requestPublicUid = result.publicUid,
                                    )
                                }
                            },
                        )
                    }
                }
                .onFailure { error ->
                    mutableState.update { it.copy(error = error.persianUserError()) }
                }
        }
    }

    /**
     * Stores a copy of the matching watcher, or null if none matches. Later changes to
     * onlineWatchers, such as a new watch status, are not carried into selectedWatcher.
     */
    fun selectWatcher(sessionPublicUid: String) {
        mutableState.update { current ->
            current.copy(
                selectedWatcher = current.onlineWatchers.firstOrNull {
                    it.sessionPublicUid == sessionPublicUid
                },
            )
        }
    }

    fun dismissWatcher() {
        mutableState.update { it.copy(selectedWatcher = null) }
    }

    /*
     * Keeps the people-discovery screen state in one StateFlow and turns a confirmation on the
     * selected watcher into a single repository call. The watcher's paired destination, direct-join
     * flag and request state choose the branch. Each branch calls dismissWatcher before launching its
     * work in viewModelScope. Results come back through update as a destination, a changed watcher
     * list, or an error message.
     */
    // Joins the selected watcher's session directly, cancels a pending request,
    // or sends a new watch request, depending on the watcher's state.
    fun confirmSelectedWatcherRequest() {
        // Nothing happens when no watcher is selected.
        val watcher: OnlineWatcher = mutableState.value.selectedWatcher ?: return
        val pairedDestination: PairedWatchDestination? = watcher.pairedDestination
        // Joining comes first: a watcher whose request state is "pending" but who can join
        // directly is joined, not cancelled.
        if (pairedDestination != null || watcher.canJoinDirectly) {
            dismissWatcher()
            viewModelScope.launch {
                runCatching {
                    repository.joinPublicWatchDirectly(watcher.sessionPublicUid)
                }.onSuccess { destination ->
                    mutableState.update { it.copy(navigation = destination) }
                }.onFailure { error ->
                    // A known paired destination is still usable when the direct join fails.
                    if (pairedDestination != null) {
                        mutableState.update { it.copy(navigation = pairedDestination) }
                    } else {
                        mutableState.update {
                            // The literal is the fallback message handed to persianUserError for
                            // this failure.
                            it.copy(error = error.persianUserError("ورود به گفت\u200cوگو ممکن نشد"))
                        }
                    }
                }
            }
        } else if (
            watcher.requestState == "pending" &&
            watcher.requestPublicUid?.isNotBlank() == true
        ) {
            // A pending watcher with a null or blank request uid matches neither this branch nor
            // the last one, so the confirmation does nothing.
            dismissWatcher()
            viewModelScope.launch {
                runCatching {
                    repository.cancelWatchRequest(watcher.requestPublicUid)
                }.onSuccess {
                    mutableState.update { current ->
                        current.copy(
                            onlineWatchers = current.onlineWatchers.map { watcherItem ->
                                if (watcherItem.sessionPublicUid == watcher.sessionPublicUid) {
                                    // Only the entry with the same session uid goes back to
                                    // "available", which makes the last branch able to send it a
                                    // request again.
                                    watcherItem.copy(requestState = "available")
                                } else {
                                    watcherItem
                                }
                            }
                        )
                    }
                }.onFailure { error ->
                    mutableState.update { it.copy(error = error.persianUserError()) }
                }
            }
        } else if (watcher.canRequest && watcher.requestState == "available") {
            // Any watcher that is not requestable or is not in the "available" state gets no
            // action at all.
            dismissWatcher()
            sendWatchRequest(watcher.sessionPublicUid)
        }
    }

    /*
     * Holds the people-discovery screen state in one StateFlow and changes it only through atomic
     * updates, including from repository calls launched on the view model scope. Accepting a request
     * publishes a destination that the screen clears with the consume methods after navigating.
     * Failures become a user-facing error in the same state.
     */
    fun acceptMockRequest(sessionPublicUid: String) {
        viewModelScope.launch {
            // Any exception from the repository lands in onFailure, so the list and destination
            // stay untouched when accepting fails.
            runCatching { repository.acceptWatchRequestForDemo(sessionPublicUid) }
                .onSuccess { destination ->
                    mutableState.update {
                        it.copy(
                            // The accepted watcher is no longer offered in the list.
                            onlineWatchers = it.onlineWatchers.filter { watcher ->
                                watcher.sessionPublicUid != sessionPublicUid
                            },
                            navigation = destination,
                        )
                    }
                }.onFailure { cause ->
                    mutableState.update { it.copy(error = cause.persianUserError()) }
                }
        }
    }

    /**
     * Setting the destination back to null stops a later state emission from triggering the same
     * navigation again.
     */
    fun consumeNavigation() = mutableState.update { it.copy(navigation = null) }

    suspend fun validateSocialIdentity(input: SocialIdentityInput): SocialIdentityValidation =
        repository.validateSocialIdentity(input)

    fun consumeDirectChatNavigation() =
        mutableState.update { it.copy(directChatNavigationUid = null) }

    // Waits for a pending social auto-save and reports whether it ended without an error.
    suspend fun awaitSocialAutoSave(): Boolean {
        // With no auto-save recorded there is nothing to wait for, so this returns true at once.
        if (latestSocialAutoSave == null) return true

        // This suspends until no save is running or an error appears, and returns
        // immediately if either already holds.
        state.first { PeopleDiscoveryAutoSaveIdleCheck()(it) || it.error != null }
        return state.value.error == null
    }

    /*
     * Keeps the discovery screen's state in one StateFlow and writes social-profile edits through the
     * repository. autoSaveSocialProfile shows each edit at once, then saves it in a coroutine. A mutex
     * runs these saves one at a time, and latestSocialAutoSave lets only the newest request change the
     * status, the error or the saving flag. updateSocialProfile is an explicit save that is ignored
     * before the profile has loaded or while any save is running.
     */
    fun autoSaveSocialProfile(profile: SocialProfile) {
        // Edits made before the profile has loaded are dropped, so a default value never
        // overwrites the stored profile.
        if (!mutableState.value.socialProfileLoaded) return
        latestSocialAutoSave = profile
        mutableState.update {
            it.copy(
                socialProfile = profile,
                isSavingSocialProfile = true,
                error = null
            )
        }
        viewModelScope.launch {
            socialAutoSaveMutex.withLock {
                // Only the most recent auto-save request is allowed to touch the UI state.
                try {
                    // Skips the repository call when a newer edit arrived while this one waited
                    // for the lock.
                    if (latestSocialAutoSave != profile) return@withLock
                    mutableState.update {
                        it.copy(
                            isSavingSocialProfile = true,
                            error = null
                        )
                    }
                    val saved = repository.updateSocialProfile(profile)
                    // Checks again after the suspending call, since the user may have edited
                    // during the save. The newer request then owns the state.
                    if (latestSocialAutoSave != profile) return@withLock
                    mutableState.update {
                        it.copy(
                            socialProfile = saved,
                            socialActionMessage = "تنظیمات کشف ذخیره شد"
                        )
                    }
                } catch (error: CancellationException) {
                    // Rethrown so that cancelling viewModelScope is not shown to the user as a
                    // save error.
                    throw error
                } catch (error: Exception) {
                    if (latestSocialAutoSave == profile) {
                        mutableState.update {
                            it.copy(error = error.persianUserError())
                        }
                    }
                } finally {
                    // Only the newest request clears the flag, so an older save that finishes
                    // cannot hide a newer save still in progress.
                    if (latestSocialAutoSave == profile) {
                        mutableState.update {
                            it.copy(
                                isSavingSocialProfile = false
                            )
                        }
                    }
                }
            }
        }
    }

    fun updateSocialProfile(
        profile: SocialProfile,
        onSaved: () -> Unit = {}
    ) {
        // Also blocks an explicit save while an auto-save has set isSavingSocialProfile.
        if (!mutableState.value.socialProfileLoaded || mutableState.value.isSavingSocialProfile) return
        mutableState.update {
            it.copy(
                isSavingSocialProfile = true,
                error = null
            )
        }
        viewModelScope.launch {
            runCatching { repository.updateSocialProfile(profile) }
                .onSuccess { updatedProfile ->
                    mutableState.update {
                        it.copy(
                            socialProfile = updatedProfile,
                            isSavingSocialProfile = false,
                            socialActionMessage = "تنظیمات کشف ذخیره شد"
                        )
                    }
                    // Runs only after a successful save, once the state already holds the returned
                    // profile.
                    onSaved()
                }
                .onFailure { error ->
                    mutableState.update {
                        it.copy(
                            isSavingSocialProfile = false,
                            error = error.persianUserError())
                    }
                }
        }
    }

    /*
     * Holds the state for viewing another user's social profile and paging through that profile's
     * activity feed. Opening a profile by uid loads it from the repository, unless the uid is the
     * signed-in user's own. Closing clears the selection. Activity pages are then fetched one at a
     * time. Every open and close bumps a revision counter, so coroutine results that finish after the
     * profile was replaced or closed are discarded. All state is published through one StateFlow.
     */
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
                if (isOwnSocialProfile(userUid)) {
                    if (revision == profileRevision) mutableState.update { current -> current.copy(profileActivityLoading = false) }
                    return@launch
                }
                repository.getCanonicalProfile(userUid)
            }.onSuccess { profile ->
                // Results for a profile that was closed or replaced meanwhile are dropped.
                if (revision == profileRevision) {
                    // The new selection resets every per-profile list and pager, and activity
                    // restarts at page 1.
                    mutableState.update { current -> current.copy(selectedSocialProfile = profile, profileActivities = emptyList(), profileActivityNextPage = 1, profileActivityLoading = false, profileActivityError = false, profileWatchHistory = emptyList(), profileInteractions = emptyList(), profileReviews = emptyList(), profilePeople = emptyList(), profileGroups = emptyList(), profilePlaylists = emptyList(), isProfileCollectionLoading = false, selectedProfileCollection = null) }
                }
            }.onFailure { failure -> if (failure is CancellationException) throw failure; if (revision == profileRevision) mutableState.update { current -> current.copy(error = "پروفایل در دسترس نیست", profileActivityLoading = false) } }
        }
    }
    fun closeSocialProfile() {
        profileRevision += 1
        profileCollectionRevision += 1
        mutableState.update { current -> current.copy(selectedSocialProfile = null, isProfileCollectionLoading = false, selectedProfileCollection = null, error = null) }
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

    /*
     * Keeps the people-discovery screen state in one StateFlow and deletes the current user's own
     * activity comments. After a successful repository delete, the item is dropped from both activity
     * lists, three scopes are marked dirty and a refresh is requested. A failure records an error
     * keyed by activity id.
     */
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

    /*
     * Loads one collection of a selected social profile into a single observable UI state. The view
     * model keeps a MutableStateFlow, exposed read-only as state. openProfileCollection reads the
     * selected profile from that state, clears the old collection lists, asks the repository for the
     * chosen collection and writes the result back. A revision counter shared across calls lets only
     * the newest request change the state, so a slow earlier response can't overwrite a later one when
     * the user switches collections quickly.
     */
    /*
     * The repository is the only data source, and every fetch runs in viewModelScope, so pending work
     * is cancelled when the view model is cleared.
     */
    // Opens a cinematic profile collection: marks the collection as loading in the UI state,
    // fetches the matching list for the selected profile, and then applies the result to the
    // state only if no newer request has started and the same profile is still selected.
    fun openProfileCollection(collection: com.example.streamingapp.domain.model.social.CinematicProfileCollection) {
        // Nothing happens without a selected profile, and only profiles whose access is exactly
        // "FULL" are loaded.
        val profile = mutableState.value.selectedSocialProfile ?: return
        if (profile.access != "FULL") return
        // The counter is increased on the calling thread before the launch, so request ids follow
        // the order of the calls.
        val requestId = ++profileCollectionRevision
        viewModelScope.launch {
            // Clearing every list and the error first keeps items from the previous collection
            // from showing while the new one loads.
            mutableState.update {
                it.copy(
                    selectedProfileCollection = collection,
                    isProfileCollectionLoading = true,
                    profileWatchHistory = emptyList(),
                    profileInteractions = emptyList(),
                    profileReviews = emptyList(),
                    profilePlaylists = emptyList(),
                    profilePeople = emptyList(),
                    profileGroups = emptyList(),
                    profileCollectionError = null
                )
            }
            // Each branch returns the list for its collection, and runCatching sends any thrown
            // error to onFailure.
            runCatching {
                when (collection) {
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.WATCH_HISTORY ->
                        repository.getProfileWatchHistory(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.RATINGS ->
                        repository.getProfileRatings(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.REACTIONS ->
                        repository.getProfileReactions(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.REVIEWS ->
                        repository.getProfileReviews(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.PLAYLISTS ->
                        repository.getProfilePlaylists(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.FOLLOWERS ->
                        repository.getProfileFollowers(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.FOLLOWING ->
                        repository.getProfileFollowing(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.GROUPS ->
                        repository.getProfileGroups(profile.userUid)
                }
            }.onSuccess { items ->
                if (requestId != profileCollectionRevision || mutableState.value.selectedSocialProfile?.userUid != profile.userUid) return@onSuccess
                mutableState.update {
                    // filterIsInstance places items into fields by their runtime type. For
                    // example, a list holding only SocialPersonCard items fills profilePeople and
                    // leaves the other five lists empty.
                    it.copy(
                        isProfileCollectionLoading = false,
                        profileWatchHistory = items.filterIsInstance<SocialWatchedTitle>(),
                        profileInteractions = items.filterIsInstance<SocialTitleInteraction>(),
                        profileReviews = items.filterIsInstance<SocialReviewSummary>(),
                        profilePlaylists = items.filterIsInstance<SocialPlaylistSummary>(),
                        profilePeople = items.filterIsInstance<SocialPersonCard>(),
                        profileGroups = items.filterIsInstance<SocialGroupSummary>()
                    )
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // Cancellation is rethrown just above so coroutine cancellation still propagates.
                // Other errors reach the state only while this request is still current.
                if (requestId != profileCollectionRevision || mutableState.value.selectedSocialProfile?.userUid != profile.userUid) return@onFailure
                mutableState.update {
                    // Stops the loading flag and sets a fixed error message, leaving the lists as
                    // they were cleared.
                    it.copy(
                        isProfileCollectionLoading = false,
                        profileCollectionError = "این بخش در دسترس نیست"
                    )
                }
            }
        }
    }

    /*
     * Loads the profiles shown on discovery cards when they are asked for, and publishes every change
     * through one observable UI state. A load first marks the uid as loading and clears its earlier
     * error. It then fetches in viewModelScope, with no more than two repository calls running at
     * once. The result is merged only if the uid's revision is unchanged, and the loading mark and job
     * entry are cleared whatever the outcome. Follow actions are passed on by user uid.
     */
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

    /*
     * Handles follow toggles and chat requests for a people-discovery screen, writing every outcome
     * into one shared MutableStateFlow that the exposed state reads. A toggle marks the uid as in
     * flight and fetches the canonical profile. It then picks follow or unfollow from that profile's
     * status and copies the returned status into every list and map that shows the user. Afterwards
     * the uid is released, and if a compatible profile for it is held, a forced reload runs once any
     * earlier load has joined. Chat requests go through performProfileChatAction, either for the
     * selected profile or for a given uid.
     */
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
                        socialActionMessage = when (status) {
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
                    it.copy(socialActionMessage = error.persianUserError("تغییر دنبال‌کردن انجام نشد"))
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

    /*
     * Holds the people-discovery screen state in one StateFlow and runs chat-request and
     * follow-request actions against PeopleDiscoveryRepository in viewModelScope. The chat action
     * marks a user uid as busy, reloads that user's canonical profile and chooses one of four
     * outcomes: open a direct chat, cancel an outgoing request, send a new request, or only refresh
     * the stored profile. It then writes the changed profile back into the compatible-profile map and
     * the selected profile. A finally step always clears the busy mark, so each uid can be acted on
     * again.
     */
    private fun performProfileChatAction(
        uid: String,
        requireSelection: Boolean
    ) {
        // Ignores the viewer's own uid and any uid that already has an action in flight, so double
        // taps cannot launch two repository calls for one user.
        if (uid == state.value.socialProfile.userUid || uid in state.value.chatRequestBusyUsers) return

        invalidatePendingRelationshipRead(uid)
        mutableState.update { state ->
            state.copy(
                chatRequestBusyUsers = state.chatRequestBusyUsers + uid
            )
        }

        // Every exit from this coroutine, including the early returns, passes through the finally
        // block below, which removes the uid from chatRequestBusyUsers.
        viewModelScope.launch {
            try {
                if (isOwnSocialProfile(uid)) {
                    return@launch
                }
                // Decisions use a freshly loaded profile rather than the copy held in state, so
                // they reflect the server's current request status.
                val profile = repository.getCanonicalProfile(uid)
                var cancelled = false
                // The outer else is reached only without a selection, with status "pending" in any
                // letter case, and with canStartDirectChat false. Example: requireSelection false,
                // status "PENDING", outgoing, no direct chat, so nothing is sent and the profile
                // is only refreshed.
                val openedConversationId = when {
                    requireSelection ||
                        !profile.chatRequestStatus.equals(
                            "pending",
                            ignoreCase = true
                        ) ||
                        profile.canStartDirectChat -> {
                        // This path handles the unselected list action, where direct chat or an
                        // accepted request opens the conversation at once.
                        if (!requireSelection &&
                            (
                                profile.canStartDirectChat ||
                                    profile.chatRequestStatus.equals(
                                        "accepted",
                                        ignoreCase = true
                                    )
                                )
                        ) {
                            repository.openDirectChat(uid)
                        } else if (
                            profile.chatRequestStatus.equals(
                                "pending",
                                ignoreCase = true
                            ) &&
                            profile.chatRequestIsOutgoing
                        ) {
                            // Cancelling is reachable only when requireSelection is true, because
                            // the unselected pending case is diverted to the outer else.
                            repository.cancelChatRequest(uid)
                            cancelled = true
                            null
                        } else if (
                            profile.canStartDirectChat ||
                            profile.chatRequestStatus.equals(
                                "accepted",
                                ignoreCase = true
                            )
                        ) {
                            repository.openDirectChat(uid)
                        } else {
                            // When sending is not allowed, check throws IllegalStateException, and
                            // the generic catch turns it into a user error message.
                            check(profile.canChatRequest) {
                                "این درخواست در حال حاضر قابل ارسال نیست"
                            }
                            repository.sendChatRequest(uid)
                            null
                        }
                    }
                    else -> {
                        // Unlike the later write-back, this step adds the uid to
                        // compatibleProfiles even if the map did not contain it yet.
                        mutableState.update { state ->
                            state.copy(
                                compatibleProfiles = state.compatibleProfiles +
                                    (uid to profile)
                            )
                        }
                        return@launch
                    }
                }
                val afterCancellation: CanonicalSocialProfile? = if (cancelled) {
                    // After a cancel the profile is read again; if that read gives no profile, the
                    // fallback below clears the request fields locally.
                    isolated { repository.getCanonicalProfile(uid) }.getOrNull()
                } else {
                    null
                }
                // Example: openDirectChat returns "c1", so the profile becomes accepted with
                // directConversationId "c1". A plain send leaves it pending and outgoing.
                val updatedProfile = when {
                    openedConversationId != null -> profile.copy(
                        chatRequestStatus = "accepted",
                        canStartDirectChat = true,
                        directChatUid = openedConversationId
                    )
                    cancelled -> afterCancellation ?: profile.copy(
                        chatRequestStatus = null,
                        chatRequestIsIncoming = false,
                        chatRequestIsOutgoing = false
                    )
                    else -> profile.copy(
                        chatRequestStatus = "pending",
                        chatRequestIsIncoming = false,
                        chatRequestIsOutgoing = true
                    )
                }
                mutableState.update { state ->
                    val selected = state.selectedSocialProfile
                    // A selection-bound action only applies while the same profile is still selected.
                    if (requireSelection && selected?.userUid != uid) {
                        state
                    } else {
                        state.copy(
                            compatibleProfiles =
                                if (state.compatibleProfiles.containsKey(uid)) {
                                    // Only entries already in the map are replaced, so an action
                                    // on a selected profile does not add it to the list.
                                    state.compatibleProfiles + (uid to updatedProfile)
                                } else {
                                    state.compatibleProfiles
                                },
                            selectedSocialProfile =
                                if (selected?.userUid == uid) {
                                    updatedProfile
                                } else {
                                    state.selectedSocialProfile
                                },
                            error = when {
                                cancelled -> "درخواست گفتگو لغو شد"
                                openedConversationId == null ->
                                    "درخواست گفتگو ارسال شد"
                                else -> null
                            },
                            directChatNavigationUid = openedConversationId
                        )
                    }
                }
            } catch (throwable: CancellationException) {
                // Cancellation is rethrown so the coroutine stops normally and is not shown to the
                // user as a failed request.
                throw throwable
            } catch (throwable: Exception) {
                mutableState.update { state ->
                    if (requireSelection) {
                        if (state.selectedSocialProfile?.userUid == uid) {
                            state.copy(
                                error = throwable.persianUserError(
                                    "درخواست گفتگو ارسال نشد"
                                )
                            )
                        } else {
                            state
                        }
                    } else {
                        state.copy(
                            error = throwable.persianUserError(
                                "درخواست گفتگو ارسال نشد"
                            )
                        )
                    }
                }
            } finally {
                mutableState.update { state ->
                    state.copy(
                        chatRequestBusyUsers = state.chatRequestBusyUsers - uid
                    )
                }
            }
        }
    }

    fun reviewFollowRequest(
        followUid: String,
        accept: Boolean
    ) {
        // Starts the review in viewModelScope, so the work is cancelled when the ViewModel is
        // cleared. The caller gets no result back.
        viewModelScope.launch {
            reviewFollowRequestState(accept, this@PeopleDiscoveryViewModel, followUid)
        }
    }
}

/*
 * Derives view data from PeopleDiscoveryUiState: followed people who are watching now, using full
 * broad cards when present, and the ordered keys of hub sections that have content.
 */
internal fun PeopleDiscoveryUiState.followedWatchingPeople(): List<SocialPersonCard> {
    // Keyed by userUid so each watcher lookup is one map access; if uids repeat, the last broad
    // card wins.
    val broadByUid = broadPeople.associateBy { it.userUid }
    return onlineWatchers
        .filter { it.isFollowed }
        .map { watcher ->
            // Prefer the full card from the broad list; otherwise build a minimal one from the watcher.
            broadByUid[watcher.publicUserUid]
                ?: SocialPersonCard(
                    userUid = watcher.publicUserUid,
                    displayName = watcher.displayName,
                    avatarUrl = watcher.avatarUrl,
                    access = "FULL",
                    followStatus = "ACCEPTED",
                    activityLabel = watcher.currentTitle.title,
                    representativeTitles = watcher.currentTitles,
                )
        }
}

/**
 * Check order sets display order; a key is added only when its list is non-empty, so an empty
 * state yields an empty list.
 */
internal fun visibleSocialHubSections(state: PeopleDiscoveryUiState): List<String> = buildList {
    if (state.incomingFollowRequests.isNotEmpty()) add("follow_requests")
    if (state.compatiblePeople.isNotEmpty()) add("similar")
    if (state.broadPeople.isNotEmpty()) add("broad")
    if (state.publicPlaylists.isNotEmpty()) add("playlists")
    if (state.followingActivity.isNotEmpty()) add("activity")
    if (state.onlineWatchers.isNotEmpty()) add("watching")
    // The three group lists share one section, added once if any has entries.
    if (state.trendingGroups.isNotEmpty() || state.recommendedGroups.isNotEmpty() || state.liveGroups.isNotEmpty()) {
        add("groups")
    }
}
