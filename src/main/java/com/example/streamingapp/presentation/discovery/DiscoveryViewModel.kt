/*
 * Holds the discovery screen's state in one StateFlow and fills it from a discovery repository:
 * the main feed, single sections, trends, mood recommendations and onboarding. A second repository
 * receives tracked interaction events. Most async work captures a revision counter and/or the
 * coordinator identity key before launching, then checks them again after each suspension, so
 * results from a superseded request or another signed-in account are dropped. The constructor
 * starts a full load and an onboarding check, then listens for coordinator refresh events that
 * trigger full reloads. Interaction handlers compute the next interaction state, save it through
 * the repository and record an event; dislike and seen also hide the title and keep one undoable
 * removal.
 */
package com.example.streamingapp.presentation.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.discovery.DiscoveryEventType
import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.MoodChoice
import com.example.streamingapp.domain.discovery.MoodChoices
import com.example.streamingapp.domain.discovery.TrendFilterOption
import com.example.streamingapp.domain.discovery.TrendItem
import com.example.streamingapp.domain.discovery.TrendScope
import com.example.streamingapp.domain.model.CatalogFilter
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.repository.DiscoveryRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.util.UUID

/**
 * isAuthenticated is mutable and only changed through updateAuthentication. clock supplies every
 * event timestamp and the submitOnboarding event id. filterMoodRecommendations defaults to keeping
 * items whose content matches the filter. ownerIdentityKey and currentIdentityKey together decide
 * ownsActiveIdentity; by default the current key is read from the refresh coordinator, and is null
 * when there is no coordinator.
 */
class DiscoveryViewModel(
    internal val repository: DiscoveryRepository,
    private val eventRepository: UserEventRepository,
    internal var isAuthenticated: Boolean,
    private val clock: () -> Long = { System.currentTimeMillis() },
    internal val refreshCoordinator: RecommendationRefreshCoordinator? = null,
    internal val filterMoodRecommendations: suspend (CatalogFilter, List<DiscoveryItem>) -> List<DiscoveryItem> =
        { filter, items -> items.filter { filter.matches(it.content) } },
    private val ownerIdentityKey: String? = null,
    private val currentIdentityKey: () -> String? = { refreshCoordinator?.state?.value?.identityKey },
) : ViewModel() {
    // The initial state starts with the authentication flag passed to the constructor; every later
    // change goes through updateAuthentication.
    internal val _state = MutableStateFlow(DiscoveryUiState(isAuthenticated = isAuthenticated))
    val state: StateFlow<DiscoveryUiState> = _state.asStateFlow()

    internal var loadJob: Job? = null
    // Incremented only by load(). reloadSection captures it without incrementing it, so a full
    // load started later makes in-flight section reloads stale.
    internal var loadRevision: Long = 0
    // Incremented by applyMood and clearMood; a mood response is applied only if the counter is
    // unchanged when it returns.
    internal var moodRequestRevision: Long = 0
    private var onboardingLoadJob: Job? = null
    internal var trendJob: Job? = null
    // Incremented by loadSelectedTrend, by sign-out and by choosing an auth-only scope while
    // signed out; only the trend job holding the latest value may write.
    internal var trendRevision: Long = 0
    // recentRevision counts detail visits (and sign-outs). recentAppliedRevision below is the last
    // visit whose refresh reached the state, which lets load() tell whether a newer detail refresh
    // already landed.
    internal var recentRevision: Long = 0
    internal var recentAppliedRevision: Long = 0
    // The scope and option key of the last trend request, so an identical request that is still
    // running is not restarted.
    private var pendingTrend: Pair<TrendScope, String?>? = null
    // Impression keys already sent or in flight; a key is removed again if recording fails, so the
    // impression can be retried.
    internal val qualifiedImpressions = mutableSetOf<String>()
    // A single slot: only the most recent dislike or seen removal can be undone, and clearSnackbar
    // empties it.
    internal var pendingRemoval: PendingRemoval? = null

    init {
        // load() runs first; ensureOnboarding returns at once when signed out, so a signed-out
        // screen starts only the feed load.
        load()
        ensureOnboarding()
        refreshCoordinator?.let { coordinator ->
            viewModelScope.launch {
                // Runs in viewModelScope, so the collection stops when the ViewModel is cleared.
                observeRefreshes(coordinator)
            }
        }
    }

    // A null owner key means every identity counts as the owner; otherwise the current key must
    // match, so a null current key with a non-null owner returns false.
    internal fun ownsActiveIdentity(): Boolean =
        ownerIdentityKey == null || ownerIdentityKey == currentIdentityKey()

    fun onDetailsDisplayed(contentUid: String, contentType: String) {
        if (!isAuthenticated) return
        // Only non-blank ids of type "movie" or "series" trigger the recent-details refresh; other
        // types are silently ignored.
        if (contentUid.isBlank() || contentType !in setOf("movie", "series")) return
        // Captured from the coordinator, not from currentIdentityKey. Without a coordinator both
        // sides of every identity comparison below are null and always equal.
        val identity = refreshCoordinator?.state?.value?.identityKey
        // Incremented before launching, so a second visit supersedes this one even if this
        // coroutine has not started yet.
        val revision = ++recentRevision
        viewModelScope.launch {
            try {
                // Checked again inside the coroutine in case sign-out or an account switch
                // happened between the call and the start.
                if (!isAuthenticated || identity != refreshCoordinator?.state?.value?.identityKey) return@launch
                repository.recordDetailVisit(contentUid, contentType)
                // A newer visit or a different account makes this refresh stale.
                if (identity != refreshCoordinator?.state?.value?.identityKey || revision != recentRevision) {
                    return@launch
                }
                // Both loads run in parallel inside coroutineScope; if either fails, the other is
                // cancelled and the exception reaches the catch below.
                val (details, collections) = coroutineScope {
                    val detailsRequest = async { repository.loadRecentDetails() }
                    val collectionsRequest = async { repository.loadDiscoveryCollections() }
                    detailsRequest.await() to collectionsRequest.await()
                }
                // A third check after the parallel loads, since either request may outlive a newer
                // visit or a sign-out.
                if (!isAuthenticated || identity != refreshCoordinator?.state?.value?.identityKey || revision != recentRevision) {
                    return@launch
                }
                // Marks this visit as applied so a full load that started before it keeps these
                // sections instead of overwriting them with older data.
                recentAppliedRevision = revision
                val excludedTitles = refreshCoordinator?.state?.value?.seenTitleUids.orEmpty()
                _state.update {
                    it.copy(
                        feed =
                            it.feed.copy(
                                recentDetails = details,
                                discoveryRecommendations = collections.mixed,
                                dnaCandidates = collections.dnaCandidates,
                                selectedRecommendations = collections.selectedRecommendations,
                            ).excludingSeen(excludedTitles),
                        sectionErrors = it.sectionErrors - "recent_details",
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled coroutine is not reported as a section
                // error.
                throw e
            } catch (_: Exception) {
                // The error is shown only while this is still the latest visit for the same
                // identity; otherwise a newer visit owns the section.
                if (identity == refreshCoordinator?.state?.value?.identityKey && revision == recentRevision) {
                    _state.update {
                        it.copy(
                            sectionErrors =
                                it.sectionErrors +
                                    (
                                        "recent_details" to
                                            "پیشنهادهای تازه فعلاً به‌روز نشدند؛ دوباره تلاش کنید."
                                    ),
                        )
                    }
                }
            }
        }
    }

    fun updateAuthentication(authenticated: Boolean) {
        // Sign-out bumps the recent and trend revisions so their in-flight results are discarded,
        // and cancels the trend job; the feed load job keeps running.
        if (!authenticated) {
            recentRevision += 1
            trendRevision += 1
            trendJob?.cancel()
        }
        isAuthenticated = authenticated
        _state.update { it.copy(isAuthenticated = authenticated) }
        // Signing in triggers an onboarding check, which returns at once if onboarding was already
        // checked.
        if (authenticated) ensureOnboarding()
    }

    fun load(force: Boolean = false) {
        // Does nothing for a non-owner. An active load is reused unless force is set, in which
        // case it is cancelled and replaced.
        if (!ownsActiveIdentity()) return
        if (loadJob?.isActive == true && !force) return
        if (force) loadJob?.cancel()
        val revision = ++loadRevision
        // The recent revision at load start, compared on completion to detect detail refreshes
        // that ran during this load.
        val capturedRecentRevision = recentRevision
        loadJob =
            viewModelScope.launch {
                // Loading flags are set inside the coroutine, so a forced reload turns them on
                // again for the new job.
                _state.update { it.copy(isLoading = true, isUpdatingSections = true, fatalError = null) }
                runCatching {
                    // The repository receives a per-section callback; each partial feed, holding the
                    // sections loaded so far, is written into the state right away, before the
                    // whole feed is returned.
                    repository.loadDiscoveryFeed(isAuthenticated) { partial ->
                        _state.update { state -> state.copy(feed = partial) }
                    }
                }.onSuccess { feed ->
                    if (revision != loadRevision || !ownsActiveIdentity()) return@onSuccess
                    val observed = _state.value.feed
                    // Keep detail-driven sections that were refreshed while this load was running.
                    val reconciledFeed =
                        if (
                            capturedRecentRevision != recentRevision &&
                            recentAppliedRevision == recentRevision
                        ) {
                            feed.copy(
                                recentDetails = observed.recentDetails,
                                dnaCandidates = observed.dnaCandidates,
                                selectedRecommendations = observed.selectedRecommendations,
                                discoveryRecommendations = observed.discoveryRecommendations,
                            )
                        } else {
                            feed
                        }
                    // Titles the coordinator marks as seen are removed from the feed before it
                    // reaches the state.
                    val hiddenTitleUids = refreshCoordinator?.state?.value?.seenTitleUids.orEmpty()
                    val hiddenFilteredFeed = reconciledFeed.excludingSeen(hiddenTitleUids)
                    // The interaction map is rebuilt from the feed items, keyed by
                    // analysisTitleUid; if two items share a uid, the later one wins. Local
                    // interactions not in the feed are dropped.
                    val interactions =
                        hiddenFilteredFeed.allItems()
                            .associate { it.content.analysisTitleUid to it.interaction }
                    _state.update { current ->
                        current.copy(
                            isLoading = false,
                            isUpdatingSections = false,
                            feed = hiddenFilteredFeed,
                            interactions = interactions,
                            selectedTrendItems = current.resolveFeedTrends(hiddenFilteredFeed),
                            sectionErrors = hiddenFilteredFeed.sectionErrors,
                        )
                    }
                    // Reports the first non-blank snapshotVersion found among the feed items, or
                    // null if no item has one.
                    refreshCoordinator?.markFetchCompletedFromServer(
                        hiddenFilteredFeed.allItems()
                            .firstNotNullOfOrNull { item ->
                                item.attribution.snapshotVersion.takeIf { it.isNotBlank() }
                            },
                    )
                }.onFailure { throwable ->
                    if (revision != loadRevision || !ownsActiveIdentity()) return@onFailure
                    _state.update {
                        it.copy(
                            isLoading = false,
                            isUpdatingSections = false,
                            fatalError = persianUserError(throwable, "خطا در بارگذاری اکتشاف"),
                        )
                    }
                }
            }
    }

    fun reloadSection(section: String) {
        if (!ownsActiveIdentity()) return
        // A section already reloading is not requested twice. "trends" goes to the trend loader
        // and never gets a reloading marker.
        if (_state.value.reloadingSections.contains(section)) return
        if (section == "trends") return loadSelectedTrend()
        // Captured without incrementing, so only a full load can invalidate this reload; two
        // reloads of different sections do not conflict.
        val revision = loadRevision
        _state.update { it.copy(reloadingSections = it.reloadingSections + section) }
        viewModelScope.launch {
            reloadSectionData(section, revision)
        }
    }

    fun toggleMoodChoice(choice: MoodChoice) = toggleMood(choice.id)

    fun setTrendScope(scope: TrendScope) = selectTrendScope(scope)

    fun toggleMood(id: String) {
        // Unknown ids are ignored. An id that is already selected is removed; a new id is added
        // with the current moodIntensity only while fewer than 4 are selected.
        if (MoodChoices.all.none { it.id == id }) return
        _state.update {
            val next = it.moodDimensions.toMutableMap()
            if (next.remove(id) == null && next.size < 4) next[id] = it.moodIntensity
            // moodError is cleared whenever exactly 4 dimensions are selected. Example: 3 selected
            // plus a new id gives 4 and clears it; a fifth id at 4 changes nothing and the error
            // stays cleared.
            it.copy(moodDimensions = next, moodError = if (next.size == 4) null else it.moodError)
        }
    }

    fun setMoodIntensity(id: String, value: Double) {
        _state.update { state ->
            if (!state.moodDimensions.containsKey(id)) {
                state
            } else {
                // The raw value becomes a level and then a strength; the strength is also stored
                // as moodIntensity, the default for dimensions added later.
                val level = moodLevel(value)
                val strength = moodStrength(level)
                state.copy(
                    moodDimensions = state.moodDimensions + (id to strength),
                    moodIntensity = strength,
                )
            }
        }
    }

    // The global slider sets every selected dimension to the same strength, overriding earlier
    // per-dimension values.
    fun setMoodIntensity(value: Double) = _state.update { state ->
        val strength = moodStrength(moodLevel(value))
        state.copy(
            moodIntensity = strength,
            moodDimensions = state.moodDimensions.mapValues { strength },
        )
    }

    fun setMoodFilter(filter: CatalogFilter) = _state.update { it.copy(moodFilter = filter) }

    fun refreshMoodDescriptionCapability() {
        // The feature is disabled first, so it stays off while the check runs, when signed out,
        // and when the check fails (getOrDefault(false)).
        _state.update { it.copy(moodDescriptionEnabled = false, moodDescriptionMessage = null) }
        if (!isAuthenticated) return
        viewModelScope.launch {
            val enabled = runCatching { repository.moodDescriptionEnabled() }.getOrDefault(false)
            if (ownsActiveIdentity()) _state.update { it.copy(moodDescriptionEnabled = enabled) }
        }
    }

    fun submitMoodDescription(description: String, onAccepted: () -> Unit) {
        // Requires an owner, an enabled feature, no submission in progress and non-blank text.
        if (!ownsActiveIdentity() || !_state.value.moodDescriptionEnabled || _state.value.moodDescriptionSubmitting || description.isBlank()) return
        _state.update { it.copy(moodDescriptionSubmitting = true, moodDescriptionMessage = null) }
        viewModelScope.launch {
            try {
                // The text is trimmed and capped at 5000 characters before sending.
                repository.submitMoodDescription(description.trim().take(5000))
                _state.update { it.copy(moodDescriptionMessage = "امکان پردازش توضیح هنوز فعال نشده است.") }
                onAccepted()
            } catch (e: CancellationException) {
                throw e
            } catch (throwable: Exception) {
                // An HTTP 403 re-checks the capability, which first disables the feature, instead
                // of showing the failure message.
                if ((throwable as? HttpException)?.code() == 403) {
                    refreshMoodDescriptionCapability()
                } else {
                    _state.update { it.copy(moodDescriptionMessage = "ارسال توضیح ناموفق بود.") }
                }
            } finally {
                // The submitting flag is always cleared, including on cancellation.
                _state.update { it.copy(moodDescriptionSubmitting = false) }
            }
        }
    }

    fun applyMood() {
        val capturedIdentity = refreshCoordinator?.state?.value?.identityKey
        // Dimensions and filter are taken at call time; changes made while the request runs do not
        // affect it.
        val dimensions = _state.value.moodDimensions
        val filter = _state.value.moodFilter
        if (dimensions.isEmpty() || _state.value.moodApplying) return
        // clearMood also bumps this counter, so clearing while a request runs causes its result to
        // be dropped.
        val revision = ++moodRequestRevision
        _state.update { it.copy(moodApplying = true, moodError = null) }
        viewModelScope.launch {
            applyMoodRecommendations(capturedIdentity, revision, dimensions, filter)
        }
    }

    fun clearMood() {
        moodRequestRevision += 1
        // Resets every mood field, including the default intensity of 0.8 and an empty
        // CatalogFilter.
        _state.update { it.copy(moodDimensions = emptyMap(), moodIntensity = 0.8, moodFilter = CatalogFilter(), moodResults = emptyList(), moodDiscoveries = emptyList(), moodApplying = false, moodError = null) }
    }

    fun ensureOnboarding(force: Boolean = false) {
        if (!isAuthenticated || !ownsActiveIdentity()) return
        // Skipped while a check is running and, unless forced, once a check has finished.
        if (onboardingLoadJob?.isActive == true || (!force && _state.value.onboardingChecked)) return
        // onboardingChecked stays false while the bootstrap loads.
        _state.update { it.copy(onboardingChecked = false) }
        onboardingLoadJob = viewModelScope.launch {
            try {
                val bootstrap = repository.loadOnboardingBootstrap()
                if (!isAuthenticated || !ownsActiveIdentity()) return@launch
                _state.update { it.copy(onboarding = bootstrap, onboardingChecked = true) }
            } catch (exception: CancellationException) {
                throw exception
            } catch (_: Exception) {
                if (isAuthenticated && ownsActiveIdentity()) {
                    // A failed check still counts as checked, so it is not retried until
                    // ensureOnboarding(force = true) is called.
                    _state.update { it.copy(onboardingChecked = true) }
                }
            }
        }
    }

    fun completeGroupedOnboarding(
        genreIds: List<String>,
        titleIds: List<String>,
        groups: List<String>,
    ) {
        if (!isAuthenticated || !ownsActiveIdentity()) return
        // The saving flag blocks duplicate submissions until this one finishes.
        if (_state.value.onboardingSaving) return
        _state.update { it.copy(onboardingSaving = true) }
        viewModelScope.launch {
            try {
                // A null bootstrap becomes an IllegalArgumentException and is shown as the
                // save-failure message. Each call uses a fresh random client event id.
                val bootstrap =
                    requireNotNull(
                        repository.submitGroupedOnboarding(
                            genreIds,
                            titleIds,
                            groups,
                            idempotencyKey = "android-${UUID.randomUUID()}",
                        ),
                    )
                if (!isAuthenticated || !ownsActiveIdentity()) return@launch
                _state.update {
                    it.copy(onboarding = bootstrap, onboardingSaving = false)
                }
                // The coordinator is notified only after the new bootstrap is in the state.
                refreshCoordinator?.onOnboardingCompleted()
            } catch (exception: CancellationException) {
                throw exception
            } catch (throwable: Exception) {
                if (isAuthenticated && ownsActiveIdentity()) {
                    _state.update {
                        it.copy(
                            snackbarMessage = persianUserError(throwable, "ذخیره پاسخ‌ها ناموفق بود"),
                            onboardingSaving = false,
                        )
                    }
                }
            } finally {
                _state.update { it.copy(onboardingSaving = false) }
            }
        }
    }

    // Unlike the grouped variant, this has no auth or owner guard. The event id is built from the
    // clock and the skip/complete status; a null bootstrap keeps the previous onboarding, and a
    // failure also clears openMoodAfterOnboarding.
    fun submitOnboarding(genreIds: List<String>, titleIds: List<String>, runtimePreference: String, skipped: Boolean, openMoodAfterSave: Boolean = false) {
        viewModelScope.launch {
            _state.update { it.copy(onboardingSaving = true, openMoodAfterOnboarding = openMoodAfterSave) }
            runCatching {
                repository.submitOnboarding(genreIds, titleIds, runtimePreference, state = if (skipped) "skipped" else "completed", idempotencyKey = "android-${clock()}-${if (skipped) "skip" else "complete"}")
            }.onSuccess { bootstrap -> _state.update { it.copy(onboarding = bootstrap ?: it.onboarding, onboardingSaving = false) }; refreshCoordinator?.onOnboardingCompleted() }
                .onFailure { throwable -> _state.update { it.copy(snackbarMessage = persianUserError(throwable, "ذخیره پاسخ‌ها ناموفق بود"), onboardingSaving = false, openMoodAfterOnboarding = false) } }
        }
    }

    fun dismissOnboarding() {
        if (!isAuthenticated || !ownsActiveIdentity()) return
        // The dismissed flag is set before submitting and blocks repeats; it is not reset if the
        // skip submission fails.
        if (_state.value.onboardingSaving || _state.value.onboardingDismissed) return
        _state.update { it.copy(onboardingDismissed = true) }
        // Dismissal is recorded as a skipped submission with empty choices and "no_preference".
        submitOnboarding(emptyList(), emptyList(), "no_preference", skipped = true)
    }
    // A one-shot flag: the UI reads it once and calls this to clear it.
    fun consumeOpenMoodAfterOnboarding() = _state.update { it.copy(openMoodAfterOnboarding = false) }

    fun selectTrendScope(scope: TrendScope) {
        _state.update {
            it.copy(
                selectedTrendScope = scope,
                selectedTrendItems =
                    if (scope == it.selectedTrendScope) {
                        it.selectedTrendItems
                    } else {
                        emptyList()
                    },
            )
        }
        // Auth-only scopes while signed out cancel any trend request, invalidate its result, and
        // show a sign-in error instead of loading.
        if (!isAuthenticated && scope.requiresAuthentication()) {
            trendRevision += 1
            trendJob?.cancel()
            _state.update {
                it.copy(
                    selectedTrendItems = emptyList(),
                    sectionErrors =
                        it.sectionErrors +
                            ("trends" to "برای مشاهده این ترند وارد شوید"),
                )
            }
            return
        }
        loadSelectedTrend()
    }

    fun selectTrendOption(option: TrendFilterOption) {
        _state.update {
            // Options are remembered per scope, and choosing one also switches to its scope.
            val options = it.selectedTrendOptions + (option.scope to option)
            it.copy(
                selectedTrendScope = option.scope,
                selectedTrendOptions = options,
                selectedTrendItems =
                    if (
                        option.scope == it.selectedTrendScope &&
                            option.key == it.selectedTrendOptions[option.scope]?.key
                    ) {
                        it.selectedTrendItems
                    } else {
                        emptyList()
                    },
            )
        }
        loadSelectedTrend()
    }

    // Like toggles liked and clears disliked; a LIKE event is sent only when the new state is
    // liked.
    fun onLike(analysisTitleUid: String) = updateInteraction(analysisTitleUid, DiscoveryEventType.LIKE, { it.copy(liked = !it.liked, disliked = false) })
    fun onLike(item: DiscoveryItem) =
        updateInteraction(
            item.content.analysisTitleUid,
            DiscoveryEventType.LIKE,
            eventItem = item,
            transform = { it.copy(liked = !it.liked, disliked = false) },
        )
    private fun onDislike(itemId: String, eventItem: DiscoveryItem?) {
        // The state before the dislike is kept for undo.
        val previous = interactionFor(itemId)
        updateInteraction(
            itemId,
            DiscoveryEventType.DISLIKE,
            transform = { it.copy(disliked = !it.disliked, liked = false) },
            after = {
                if (it.disliked) {
                    // Undo sends DISLIKE with the previous state; record sends a rejection only if
                    // that state was already disliked, otherwise undo restores local state without
                    // tracking.
                    pendingRemoval = PendingRemoval(itemId, previous, DiscoveryEventType.DISLIKE, eventItem)
                    _state.update { state -> state.copy(hiddenAnalysisTitleUids = state.hiddenAnalysisTitleUids + itemId, snackbarMessage = "این عنوان از پیشنهادها حذف شد", canUndo = true) }
                }
            },
            eventItem = eventItem,
        )
    }
    fun onDislike(analysisTitleUid: String) = onDislike(analysisTitleUid, eventItem = null)
    fun onDislike(item: DiscoveryItem) = onDislike(item.content.analysisTitleUid, item)

    // The event type comes from the saved flag at call time: saved sends UNSAVE, otherwise SAVE.
    // The transform then toggles the flag.
    private fun onSave(itemId: String, eventItem: DiscoveryItem?) =
        updateInteraction(
            itemId,
            if (interactionFor(itemId).saved) DiscoveryEventType.UNSAVE else DiscoveryEventType.SAVE,
            transform = { it.copy(saved = !it.saved) },
            eventItem = eventItem,
        )
    fun onSave(analysisTitleUid: String) = onSave(analysisTitleUid, eventItem = null)
    fun onSave(item: DiscoveryItem) = onSave(item.content.analysisTitleUid, item)

    private fun onSeen(itemId: String, eventItem: DiscoveryItem?) {
        val previous = interactionFor(itemId)
        updateInteraction(
            itemId,
            DiscoveryEventType.SEEN,
            transform = { it.copy(seen = true) },
            after = {
                pendingRemoval =
                    PendingRemoval(
                        itemId,
                        previous,
                        DiscoveryEventType.UNSEEN,
                        eventItem ?: findItem(itemId),
                    )
                _state.update { state -> state.copy(hiddenAnalysisTitleUids = state.hiddenAnalysisTitleUids + itemId, snackbarMessage = "به‌عنوان دیده‌شده ثبت شد", canUndo = true) }
            },
            eventItem = eventItem,
        )
    }
    fun onSeen(analysisTitleUid: String) = onSeen(analysisTitleUid, eventItem = null)
    fun onSeen(item: DiscoveryItem) = onSeen(item.content.analysisTitleUid, item)

    fun undoLastRemoval() {
        // The previous interaction state is saved again and the stored inverse event is sent. Only
        // on success, and for the same identity, is the item unhidden and its interaction restored;
        // on failure pendingRemoval is kept for another try.
        val snapshot = pendingRemoval ?: return
        val identity = refreshCoordinator?.state?.value?.identityKey
        viewModelScope.launch {
            runCatching {
                UndoLastRemovalAction(identity, this@DiscoveryViewModel, snapshot)()
            }
        }
    }
    // Dropping the snackbar also drops the pending removal, so undo no longer works after it.
    fun clearSnackbar() { pendingRemoval = null; _state.update { it.copy(snackbarMessage = null, canUndo = false) } }

    fun recordImpression(item: DiscoveryItem) {
        // The key combines the recommendation, request, section, rank and content, so the same
        // item shown again in another slot or request counts as a new impression.
        val key = listOf(
            item.attribution.recommendationId,
            item.attribution.requestId,
            item.attribution.sectionId,
            item.attribution.rankPosition,
            item.content.contentKey,
        ).joinToString("|")
        // add returns false for a key already present, so each impression is sent at most once
        // unless it failed.
        if (!qualifiedImpressions.add(key)) return
        viewModelScope.launch {
            runCatching {
                // record returns without error when signed out or when the item is unknown; such
                // impressions stay in the set.
                record(item.content.analysisTitleUid, DiscoveryEventType.IMPRESSION, interactionFor(item.content.analysisTitleUid), item)
            }.onFailure { qualifiedImpressions.remove(key) }
        }
    }

    // The uid overloads find the item in the current feed and send nothing if it is missing; the
    // item overloads use the given item's attribution.
    fun recordClick(analysisTitleUid: String) {
        viewModelScope.launch { record(analysisTitleUid, DiscoveryEventType.CLICK, interactionFor(analysisTitleUid)) }
    }
    fun recordClick(item: DiscoveryItem) {
        viewModelScope.launch {
            record(
                item.content.analysisTitleUid,
                DiscoveryEventType.CLICK,
                interactionFor(item.content.analysisTitleUid),
                item,
            )
        }
    }
    fun recordDetailView(analysisTitleUid: String) {
        viewModelScope.launch { record(analysisTitleUid, DiscoveryEventType.DETAIL_VIEW, interactionFor(analysisTitleUid)) }
    }
    fun recordDetailView(item: DiscoveryItem) {
        viewModelScope.launch {
            record(
                item.content.analysisTitleUid,
                DiscoveryEventType.DETAIL_VIEW,
                interactionFor(item.content.analysisTitleUid),
                item,
            )
        }
    }
    private fun loadSelectedTrend() {
        if (!ownsActiveIdentity()) return
        val scope = _state.value.selectedTrendScope
        // The request is keyed by scope and that scope's selected option key, which is null when
        // no option is chosen.
        val trendKey = _state.value.selectedTrendOptions[scope]?.key
        val request = scope to trendKey
        // An identical request that is still running is left alone; any other request cancels the
        // running job and starts a new one.
        val alreadyLoading = pendingTrend == request && trendJob?.isActive == true
        if (alreadyLoading) return
        trendJob?.cancel()
        pendingTrend = request
        val revision = ++trendRevision
        trendJob =
            viewModelScope.launch {
                try {
                    val items = repository.loadTrendScope(scope, trendKey)
                    // Results are written only for the latest revision and the active owner.
                    if (revision != trendRevision || !ownsActiveIdentity()) return@launch
                    _state.update {
                        it.copy(
                            selectedTrendItems = items,
                            sectionErrors = it.sectionErrors - "trends",
                        )
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (throwable: Exception) {
                    if (revision == trendRevision && ownsActiveIdentity()) {
                        _state.update {
                            it.copy(
                                sectionErrors =
                                    it.sectionErrors +
                                        ("trends" to persianUserError(throwable, "خطا در ترندها")),
                            )
                        }
                    }
                }
            }
    }

    internal fun DiscoveryUiState.resolveFeedTrends(
        feed: DiscoveryFeed,
    ): List<TrendItem> =
        if (
            selectedTrendScope == TrendScope.GLOBAL &&
                selectedTrendOptions[TrendScope.GLOBAL] == null
        ) {
            feed.trends.filter { it.scope == TrendScope.GLOBAL }
        } else {
            selectedTrendItems
        }

    // These scopes need a signed-in user; selectTrendScope blocks them while signed out.
    private fun TrendScope.requiresAuthentication(): Boolean =
        this == TrendScope.SIMILAR_USERS || this == TrendScope.TASTE_CLUSTER

    // The identity is captured at call time, but the current interaction is read inside the
    // coroutine. UpdateInteractionAction shows the new state at once, saves it through the
    // repository and records the event; a failed save restores the previous state and sets an
    // error under "interactions".
    private fun updateInteraction(itemId: String, eventType: DiscoveryEventType, transform: (DiscoveryInteractionState) -> DiscoveryInteractionState, after: (DiscoveryInteractionState) -> Unit = {}, eventItem: DiscoveryItem? = null) {
        val identity = refreshCoordinator?.state?.value?.identityKey
        viewModelScope.launch {
            UpdateInteractionAction(identity, this@DiscoveryViewModel, itemId, transform, eventItem, after, eventType)()
        }
    }

    // Items with no stored interaction get a default DiscoveryInteractionState.
    internal fun interactionFor(itemId: String): DiscoveryInteractionState =
        _state.value.interactions[itemId] ?: DiscoveryInteractionState()

    internal suspend fun record(itemId: String, eventType: DiscoveryEventType, interaction: DiscoveryInteractionState, eventItem: DiscoveryItem? = null) {
        // Without a given item or a feed match, nothing is recorded.
        val item = eventItem ?: findItem(itemId) ?: return
        if (!isAuthenticated) return
        // Toggle events map to a server event only when the new state is on; for example, unliking
        // or un-disliking sends nothing, while UNSAVE, SEEN and UNSEEN always send.
        val type = when (eventType) {
            DiscoveryEventType.IMPRESSION -> UserEventType.RECOMMENDATION_SHOWN
            DiscoveryEventType.CLICK -> UserEventType.RECOMMENDATION_CLICKED
            DiscoveryEventType.DETAIL_VIEW -> UserEventType.DETAILS_OPENED
            DiscoveryEventType.LIKE -> if (interaction.liked) UserEventType.RECOMMENDATION_LIKED else null
            DiscoveryEventType.DISLIKE -> if (interaction.disliked) UserEventType.RECOMMENDATION_REJECTED else null
            DiscoveryEventType.SAVE -> if (interaction.saved) UserEventType.MOVIE_BOOKMARKED else null
            DiscoveryEventType.UNSAVE -> UserEventType.MOVIE_UNBOOKMARKED
            DiscoveryEventType.SEEN -> UserEventType.DISCOVERY_SEEN
            DiscoveryEventType.UNSEEN -> UserEventType.DISCOVERY_UNSEEN
        } ?: return
        // Metadata carries the content type's wire value, the analysis title uid and the
        // notInterested flag as a string.
        eventRepository.track(UserEvent(type = type, timestamp = clock(), movieId = item.content.publicContentUid, recommendationId = item.attribution.recommendationId, metadata = mapOf("contentType" to item.content.contentType.wireValue, "analysisTitleUid" to itemId, "notInterested" to interaction.notInterested.toString()), attribution = item.attribution))
    }
    // Searches every feed item and returns the first with a matching analysisTitleUid, or null.
    internal fun findItem(itemId: String) = _state.value.feed.allItems().firstOrNull { it.content.analysisTitleUid == itemId }
}
