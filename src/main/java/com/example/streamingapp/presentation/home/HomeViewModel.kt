/*
 * Drives the home screen by combining the repository's observed home sections with a one-shot
 * smart-playlist fetch into a single state flow, while tracking per-rail pagination in a separate
 * map keyed by section id. Each load gets a revision number, so results from a superseded load are
 * discarded, and a forced load cancels the running job and clears all rail pages. When a refresh
 * coordinator is present, each new revision first strips seen titles from the shown state and then
 * forces a reload. User actions on items are recorded as events through the event repository, each
 * in its own coroutine.
 *
 * Removes watched titles from home sections and smart playlists by matching both the movie id and
 * the series id against one seen set. A series id in that set therefore removes every item that
 * carries it.
 */
package com.example.streamingapp.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.HomeSectionFilters
import com.example.streamingapp.domain.model.HomeSectionType
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.model.RejectReason
import com.example.streamingapp.domain.model.SmartPlaylist
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.domain.repository.RecommendationRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class HomeViewModel(
    private val recommendationRepo: RecommendationRepository,
    private val eventRepo: UserEventRepository,
    private val refreshCoordinator: RecommendationRefreshCoordinator? = null,
    private val communityRepository: PeopleDiscoveryRepository? = null,
) : ViewModel() {

    private val _state = MutableStateFlow<HomeSectionsState>(HomeSectionsState.Loading)
    val state: StateFlow<HomeSectionsState> = _state

    private val _community = MutableStateFlow(HomeCommunity())
    val community: StateFlow<HomeCommunity> = _community

    /**
     * lastPage defaults to Int.MAX_VALUE, so a rail with no known end keeps paging until a server
     * response reports its real last page; generationId is sent back as snapshotVersion on the
     * next non-catalog page request.
     */
    data class RailPage(
        val items: List<RecommendationItem>,
        val page: Int = 0,
        val lastPage: Int = Int.MAX_VALUE,
        val generationId: String? = null,
        val loading: Boolean = false,
        val error: Boolean = false,
    )

    // حالت صفحه‌بندی هر ردیف جداست و هر ردیف خطای خودش را دارد.
    private val _railPages = MutableStateFlow<Map<String, RailPage>>(emptyMap())
    val railPages: StateFlow<Map<String, RailPage>> = _railPages

    /**
     * A missing entry starts from the section's own items and requests page 1; an entry with page
     * 2 and lastPage 5 requests page 3, while one already at its last page or mid-load returns
     * without doing anything.
     */
    fun loadMoreRail(section: HomeSection) {
        val cur = _railPages.value[section.id]
        if (cur?.loading == true || (cur != null && cur.page >= cur.lastPage)) return
        // Marking the entry as loading before launching is what blocks duplicate requests for the
        // same rail, and it clears any earlier error so a retry starts clean.
        _railPages.value = _railPages.value + (section.id to (cur ?: RailPage(section.items)).copy(loading = true, error = false))
        viewModelScope.launch {
            try {
                // Catalog sections page by "newest"; other sections page by "rank" and pin the
                // previous generationId, so later pages come from the same ranking snapshot.
                val result = if (section.isCatalogSection) {
                    recommendationRepo.getHomeSectionPage(
                        id = section.id,
                        page = (cur?.page ?: 0) + 1,
                        sort = "newest",
                        filters = HomeSectionFilters(),
                    )
                } else {
                    recommendationRepo.getRecommendationCatalogPage(
                        source = section.id,
                        page = (cur?.page ?: 0) + 1,
                        sort = "rank",
                        filters = HomeSectionFilters(),
                        generationId = cur?.generationId,
                    )
                }
                // If a forced reload cleared the map while this request was running, the entry is
                // gone and the result is dropped rather than recreating a stale rail.
                val latest = _railPages.value[section.id] ?: return@launch
                // The new page number comes from the captured cur, not from latest, and items are
                // de-duplicated on "type:id", keeping the copy already shown.
                _railPages.value = _railPages.value + (section.id to latest.copy(
                    items = (latest.items + result.items).distinctBy { "${it.movie.type}:${it.movie.id}" },
                    page = (cur?.page ?: 0) + 1,
                    lastPage = result.lastPage,
                    generationId = result.generationId,
                    loading = false,
                ))
            } catch (c: CancellationException) {
                // Cancellation is rethrown so a cancelled scope is not recorded as a rail error.
                throw c
            } catch (_: Exception) {
                // The error flag is set only if the entry still exists, for the same reason the
                // success path checks for it.
                _railPages.value[section.id]?.let {
                    _railPages.value = _railPages.value + (section.id to it.copy(loading = false, error = true))
                }
            }
        }
    }

    private var loadJob: Job? = null
    private var loadRevision: Long = 0

    /**
     * Loading starts immediately on construction, and the screen-view event is sent once per view
     * model.
     */
    init {
        loadSections()
        trackScreen()
        refreshCoordinator?.let { coordinator ->
            viewModelScope.launch {
                // A StateFlow emits its current value on collection, so drop(1) skips the revision
                // already present at subscription and only later revision changes trigger a
                // reload.
                coordinator.state
                    .map { it.revision }
                    .distinctUntilChanged()
                    .drop(1)
                    .collect {
                        // Seen titles are removed from the content already on screen before the
                        // forced reload, so they vanish without waiting for the network.
                        val current = (_state.value as? HomeSectionsState.Success)
                            ?.let { s -> s.excludingSeen(coordinator.state.value.seenTitleUids) }
                        if (current != null) _state.value = current
                        loadSections(force = true)
                    }
            }
        }
    }

    /**
     * A non-forced call while a load is active is ignored; a forced call cancels that load,
     * empties rail pages and always starts a new one.
     */
    fun loadSections(force: Boolean = false) {
        if (loadJob?.isActive == true && !force) return
        if (force) loadJob?.cancel()
        // بارگذاری اجباری، صفحه‌های ذخیره‌شدهٔ ردیف‌ها را هم پاک می‌کند.
        if (force) _railPages.value = emptyMap()
        // The revision is captured per launch and compared before every state write, so a
        // cancelled or older load cannot overwrite newer results.
        val rev = ++loadRevision
        loadJob = viewModelScope.launch {
            val previousSuccess = _state.value as? HomeSectionsState.Success
            // An existing success stays visible with isRefreshing set; only a first load or a
            // non-success state shows Loading.
            _state.value = previousSuccess?.copy(isRefreshing = true) ?: HomeSectionsState.Loading
            var controlPlaneVersion: String? = null
            try {
                val requestId = UUID.randomUUID().toString()
                // Emitting null first lets combine publish sections before playlists arrive; a
                // failed fetch becomes a Result instead of ending the flow.
                val playlistResults: Flow<Result<List<SmartPlaylist>>?> = flow {
                    emit(null)
                    val result = try {
                        Result.success(recommendationRepo.getSmartPlaylists())
                    } catch (c: CancellationException) {
                        throw c
                    } catch (e: Exception) {
                        Result.failure(e)
                    }
                    emit(result)
                }
                combine(recommendationRepo.observeHomeSections(), playlistResults) { sectionsResult, result ->
                    sectionsResult to result
                }.collect { (sectionsResult, playlists) ->
                    val coordinatorSeen = refreshCoordinator?.state?.value?.seenTitleUids.orEmpty()
                    val visibleSections = excludeSeenFromSections(sectionsResult.sections, coordinatorSeen)
                    // While playlists are still null, the previous success's playlists are reused,
                    // so the playlist row does not flicker empty during a refresh.
                    val fallback = playlists ?: Result.success(previousSuccess?.playlists.orEmpty())
                    val seenUids = refreshCoordinator?.state?.value?.seenTitleUids.orEmpty()
                    val visiblePlaylists = fallback.getOrDefault(emptyList()).map { pl ->
                        // از پلی‌لیست‌های شخصی‌شده عنوان‌های دیده‌شده حذف می‌شوند؛ بقیه دست‌نخورده می‌مانند.
                        if (pl.isPersonalized) {
                            // An item is dropped if either its movie id or its series id is in the
                            // coordinator's seen set.
                            pl.copy(items = pl.items.filter { it.movie.id !in seenUids && it.movie.seriesId !in seenUids })
                        } else pl
                    }
                    if (rev != loadRevision) return@collect
                    // Empty is chosen only when both sections and playlists are empty after
                    // filtering; a playlist failure is reported as the "playlist-affinity" source
                    // alongside the sections' own failed sources.
                    _state.value = if (visibleSections.isEmpty() && visiblePlaylists.isEmpty()) HomeSectionsState.Empty
                    else HomeSectionsState.Success(
                        sections = visibleSections,
                        playlists = visiblePlaylists,
                        presentationContext = requestId,
                        failedSources = sectionsResult.failedSources + if (fallback.isFailure) setOf("playlist-affinity") else emptySet(),
                        isStale = sectionsResult.isStale,
                        isRefreshing = false,
                    )
                    // اگر این بار نسخه‌ای پیدا نشد، نسخهٔ قبلی می‌ماند.
                    controlPlaneVersion = visibleSections.flatMap { it.items }.firstNotNullOfOrNull { item ->
                        item.attribution?.snapshotVersion?.takeIf { it.isNotBlank() }
                    } ?: controlPlaneVersion
                }
                // Reached only after the combined flow completes, passing the last non-blank
                // snapshotVersion seen across emissions, or null if none was found.
                refreshCoordinator?.markFetchCompletedFromServer(controlPlaneVersion)
            } catch (c: CancellationException) {
                throw c
            } catch (e: Exception) {
                if (rev != loadRevision) return@launch
                // An error keeps existing content but marks it stale; with no prior success it
                // becomes an Error state carrying the user-facing message.
                _state.value = (_state.value as? HomeSectionsState.Success)?.copy(isStale = true, isRefreshing = false)
                    ?: HomeSectionsState.Error(e.persianUserError("خطا در بارگذاری"))
            }
        }
    }

    /**
     * A blank recommendationId is sent as null, while the full attribution is attached unchanged.
     */
    fun onLike(item: RecommendationItem) {
        viewModelScope.launch {
            eventRepo.track(
                UserEvent(
                    type = UserEventType.RECOMMENDATION_LIKED,
                    movieId = item.movie.id,
                    recommendationId = item.attribution?.recommendationId?.takeIf { it.isNotBlank() },
                    attribution = item.attribution,
                )
            )
        }
    }

    /**
     * The reject reason is recorded by its enum name under the "reason" property.
     */
    fun onReject(item: RecommendationItem, reason: RejectReason) {
        viewModelScope.launch {
            eventRepo.track(
                UserEvent(
                    type = UserEventType.RECOMMENDATION_REJECTED,
                    movieId = item.movie.id,
                    recommendationId = item.attribution?.recommendationId?.takeIf { it.isNotBlank() },
                    metadata = mapOf("reason" to reason.name),
                    attribution = item.attribution,
                )
            )
        }
    }

    fun onMoreLikeThis(item: RecommendationItem) {
        viewModelScope.launch {
            eventRepo.track(
                UserEvent(
                    type = UserEventType.MORE_LIKE_THIS_CLICKED,
                    movieId = item.movie.id,
                    recommendationId = item.attribution?.recommendationId?.takeIf { it.isNotBlank() },
                    attribution = item.attribution,
                )
            )
        }
    }

    /**
     * The surface and presentation context come from the caller, so one item shown on different
     * rows produces distinguishable impression events.
     */
    fun onRecommendationImpression(item: RecommendationItem, surface: String, presentationContext: String) {
        viewModelScope.launch {
            eventRepo.track(
                UserEvent(
                    type = UserEventType.RECOMMENDATION_SHOWN,
                    movieId = item.movie.id,
                    recommendationId = item.attribution?.recommendationId?.takeIf { it.isNotBlank() },
                    metadata = mapOf("surface" to surface, "presentation_context" to presentationContext),
                    attribution = item.attribution,
                )
            )
        }
    }

    /**
     * The recommendationId is passed through directly from the attribution, without the blank
     * check the other item events apply.
     */
    fun onRecommendationOpened(item: RecommendationItem) {
        viewModelScope.launch {
            eventRepo.track(
                UserEvent(
                    type = UserEventType.RECOMMENDATION_CLICKED,
                    movieId = item.movie.id,
                    recommendationId = item.attribution?.recommendationId,
                    attribution = item.attribution,
                )
            )
        }
    }

    /**
     * Carries no content id, only the "home" screen property.
     */
    private fun trackScreen() {
        viewModelScope.launch {
            eventRepo.track(
                UserEvent(
                    type = UserEventType.SCREEN_VIEWED,
                    metadata = mapOf("screen" to "home")
                )
            )
        }
    }
}

/**
 * Drops every item whose movie id or series id is in [seen] from the personalized
 * sections. Other sections pass through untouched.
 */
internal fun excludeSeenFromSections(
    sections: List<HomeSection>,
    seen: Set<String>,
): List<HomeSection> = sections.map { section ->
    // The rewatch and global trending sections keep watched titles.
    if (section.id in setOf("rewatch", "global_trending") ||
        (!section.personalizedRanking && section.type != HomeSectionType.PERSONALIZED)
    ) {
        // A section is kept as is if its id is rewatch or global_trending, or if it neither uses
        // personalized ranking nor has the PERSONALIZED type.
        section
    } else {
        section.copy(
            items = section.items.filterNot { item ->
                item.movie.id in seen || item.movie.seriesId in seen
            },
        )
    }
}

/**
 * Same exclusion over the sections and the smart playlists. Only personalized
 * playlists are filtered; the others stay untouched.
 */
internal fun HomeSectionsState.Success.excludingSeen(
    seen: Set<String>,
): HomeSectionsState.Success {
    val keptSections = excludeSeenFromSections(sections, seen)
    // Playlists that are not personalized are returned as the same instances.
    val keptPlaylists = playlists.map { pl ->
        if (!pl.isPersonalized) return@map pl
        val kept = pl.items.filterNot { it.movie.id in seen || it.movie.seriesId in seen }
        pl.copy(items = kept)
    }
    // All other fields of Success are carried over unchanged by copy.
    return copy(sections = keptSections, playlists = keptPlaylists)
}
