/*
 * Wraps the editorial, category, social, saved-playlist, people and home-hero APIs behind suspend
 * calls. Every call runs through scoped, which rejects the result once the current identity no
 * longer matches identityKey. Responses are checked for schemaVersion 1 and the expected kinds,
 * and a mismatch fails with UnsupportedEditorialSchema. The social feed, the selected item and the
 * selected category live in StateFlows. Feed loads are serialized by socialMutex and engagements
 * by engagementMutex, and a feed load reconciles engagement changes that land during its request.
 * The category preview is filled from the disk cache, then from the first network page, then from
 * the full list, and refreshes at most once a minute unless forced.
 */
package com.example.streamingapp.data.editorial

import com.example.streamingapp.data.home.HomeHeroApi
import com.example.streamingapp.data.home.HomeHeroItem
import com.example.streamingapp.data.social.PeopleDiscoveryApi
import com.example.streamingapp.data.social.SocialPlaylistsResponse
import com.example.streamingapp.data.social.normalizedForPresentation
import java.io.IOException
import java.time.Instant
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/**
 * identityKey is fixed for the instance, while currentIdentity is polled on every check, so once
 * the two differ every call fails with StaleEditorialIdentity. The optional APIs are needed only
 * by the methods that use them; calling such a method without its API fails in requireNotNull.
 */
class EditorialRepository(
    internal val api: EditorialApi,
    val identityKey: String,
    @get:JvmName("isAuthenticated") val authenticated: Boolean = false,
    internal val categoryApi: EditorialCategoryApi? = null,
    private val socialApi: EditorialSocialApi? = null,
    private val savedPlaylistApi: SavedPlaylistApi? = null,
    internal val peopleApi: PeopleDiscoveryApi? = null,
    private val homeHeroApi: HomeHeroApi? = null,
    private val categoryCache: PlaylistCategoryCache? = null,
    private val currentIdentity: () -> String,
) {
suspend fun discoveryVisibility(): DiscoveryEditorialVisibility = scoped { api.discoveryVisibility() }
/** The uids of the surface's sections that are live now; only the discover surface reports them. */
suspend fun getFreshServerVisibleSections(surface: String): Set<String>? =
    if (surface == "DISCOVER") discoveryVisibility().activeUids.toSet() else null
/** Reloads the playlist categories past their one-minute throttle; the layouts reload through their pages. */
suspend fun refreshPlaylistsAndEditorialLayouts() = preparePlaylistCategories(force = true)
/**
 * Only the title's uid and content type go to the API.
 */
suspend fun browserWatch(title: BrowserWatchTitle): BrowserWatchState = scoped { api.browserWatch(title.titleUid, title.contentType) }
suspend fun activateBrowserWatch(title: BrowserWatchTitle): BrowserWatchActivation = scoped { api.activateBrowserWatch(title) }
suspend fun cancelBrowserWatch(title: BrowserWatchTitle): Unit = scoped { api.cancelBrowserWatch(title) }
/**
 * Requests pages from 1 until hasMore is false. The list is de-duplicated by uid, and distinctBy
 * keeps the first copy. onPage receives the whole list so far, not just the new page: pages [a,b]
 * then [b,c] call onPage([a,b]) and then onPage([a,b,c]).
 */
suspend fun titleNotes(uid: String, playlistUid: String? = null, onPage: (List<TitleEditorialNote>) -> Unit = {}): List<TitleEditorialNote> = scoped {
    var page = 1
    var response = api.titleNotes(uid, page, playlistUid)
    var items = emptyList<TitleEditorialNote>()
    while (true) {
        // Checking here stops the loop before a stale identity can reach onPage.
        requireCurrent()
        items = (items + response.items).distinctBy { it.uid }
        onPage(items)
        page += 1
        if (!response.pagination.hasMore) break
        response = api.titleNotes(uid, page, playlistUid)
    }
    items
}
suspend fun comparisons(page: Int = 1, categoryUid: String? = null, cursor: String? = null): PlaylistCategoryContents = scoped {
    api.comparisons(page, categoryUid, cursor).apply {
        // A single item that is not a version 1 COMPARISON rejects the whole page.
        if (items.any { it.schemaVersion != 1 || it.kind != "COMPARISON" }) throw UnsupportedEditorialSchema()
    }
}
suspend fun homeHero(): HomeHeroItem = scoped { requireNotNull(homeHeroApi).homeHero().item }
suspend fun savedPlaylists(page: Int = 1): SavedPlaylistPage = scoped {
    // Guests get an IllegalStateException before any request is made.
    check(authenticated)
    val response = requireNotNull(savedPlaylistApi).savedPlaylists(page)
    // Playlists are normalized before the blank-uid filter, so the filter sees normalized uids.
    // Entries with a blank uid are dropped silently.
    response.copy(data = response.data.map { entry -> entry.copy(playlist = entry.playlist.normalizedForPresentation()) }.filter { entry -> entry.playlist.playlistUid.isNotBlank() }.map { entry ->
        val preview = entry.editorialPreview
        // A preview must be a version 1 PLAYLIST whose canonicalPlaylistUid equals the entry's own
        // playlist uid. Any mismatch fails the whole page.
        if (preview != null && (preview.schemaVersion != 1 || preview.kind != "PLAYLIST" || preview.canonicalPlaylistUid != entry.playlist.playlistUid)) {
            throw UnsupportedEditorialSchema()
        }
        if (entry.variant == "WATCH_JOURNEY" && preview != null) {
            // Network failures leave the preview without watch states.
            val watchStates = try {
                // watchState is itself scoped and only HTTP and IO errors are caught here. A stale
                // identity or an unsupported watch-state schema still fails the whole page, unlike
                // in layout.
                watchState(preview.uid)
            } catch (error: CancellationException) {
                throw error
            } catch (error: HttpException) {
                emptyList()
            } catch (error: IOException) {
                emptyList()
            }
            entry.copy(editorialPreview = preview.copy(watchStates = watchStates))
        } else {
            entry
        }
    }
)
}
fun getLastSocialUid(): String? = mutableLastSocialUid.value
/**
 * Not suspending and takes no lock; the identity check is its only guard.
 */
fun selectSocial(uid: String) { requireCurrent(); mutableLastSocialUid.value = uid }
/**
 * Does nothing when the uid is already in the feed. Otherwise it fetches the detail, which checks
 * the uid and the version. The item is accepted only if its kind is POST or SHORT, and it is put
 * at the front of the feed.
 */
suspend fun ensureSocialFocus(uid: String): Unit = scoped {
    if (_socialFeed.value.items.any { it.uid == uid }) return@scoped
    val item = detail(uid)
    check(item.kind in setOf("POST", "SHORT"))
    _socialFeed.value = _socialFeed.value.copy(items = listOf(item) + _socialFeed.value.items)
}
suspend fun socialCategories(page: Int): EditorialMediaCategoryPage = scoped {
    requireNotNull(socialApi).categories(page)
}
/**
 * The selection and the feed are cleared under the lock. loadSocial runs only after the lock is
 * released, because it takes the same Mutex and kotlinx Mutex is not reentrant.
 */
suspend fun selectSocialCategory(uid: String?) {
    requireCurrent()
    socialMutex.withLock {
        _socialCategory.value = uid
        mutableLastSocialUid.value = null
        _socialFeed.value = EditorialSocialPageState()
    }
    loadSocial()
}
/**
 * Returns without a request when initialOnly is set and a page is already loaded. It also returns
 * when the feed is not being reset, already has items and reports no more pages. A reset starts
 * from an empty state and a null cursor.
 */
suspend fun loadSocial(reset: Boolean = false, initialOnly: Boolean = false): Unit = scoped {
    socialMutex.withLock {
        val current = _socialFeed.value
        if (initialOnly && current.loadedPageCount > 0) return@scoped
        if (!reset && current.items.isNotEmpty() && !current.hasMore) return@scoped
        var fresh = reset
        var base = if (reset) EditorialSocialPageState() else current
        var cursor = base.nextCursor
        val response = try {
            // The last selected uid is sent only with a first-page request (null cursor), together
            // with the current category.
            requireNotNull(socialApi).feed(cursor, if (cursor == null) getLastSocialUid() else null, _socialCategory.value)
        } catch (error: HttpException) {
            // An expired cursor (410) restarts the feed from the first page.
            if (cursor == null || error.code() != 410) throw error
            requireCurrent()
            cursor = null
            base = EditorialSocialPageState()
            fresh = true
            // The retried first page is treated as fresh, so it replaces the feed instead of being
            // appended.
            requireNotNull(socialApi).feed(null, getLastSocialUid(), _socialCategory.value)
        }
        requireCurrent()
        // Read again after the request, because engage holds a different mutex and may have
        // changed the feed while the request ran.
        val latest = _socialFeed.value
            // The fresh path keeps a local engagement only if it changed since the snapshot taken
            // before the request. For example, if X had 3 likes in that snapshot, engage raised it
            // to 4 during the request, and the server still says 3, then 4 is kept. If nothing
            // changed locally, the server value wins.
            val next = if (fresh) {
            // A page can race with an engagement mutation; keep the
            // engagement that changed in the flow meanwhile.
            val latestById = latest.items.associateBy { it.uid }
            val baseById = current.items.associateBy { it.uid }
            val reconciledItems = response.items.map { item ->
                val newer = latestById[item.uid]
                if (newer != null && newer.engagement != baseById[item.uid]?.engagement) {
                    item.copy(engagement = newer.engagement)
                } else {
                    item
                }
            }
            // base is empty here, so a fresh page drops earlier items except through the
            // reconciled engagement values.
            base.append(cursor, response.copy(items = reconciledItems))
        } else {
            // Appending to latest rather than current keeps engagement updates written during the
            // request.
            latest.append(cursor, response)
        }
        _socialFeed.value = next
}
}
suspend fun socialSaved(page: Int = 1): EditorialFeed = scoped { requireNotNull(socialApi).saved(page) }
/**
 * Engagements run one at a time. The identity is checked before the request and again before the
 * result is written into the feed. Only feed items with a matching uid change, and the server's
 * engagement is returned.
 */
suspend fun engage(uid: String, action: String): EditorialEngagement = scoped {
    check(authenticated)
    engagementMutex.withLock {
        requireCurrent()
        val response = requireNotNull(socialApi).engage(uid, EditorialEngagementAction(action))
        requireCurrent()
        _socialFeed.value = _socialFeed.value.copy(items = _socialFeed.value.items.map { if (it.uid == uid) it.copy(engagement = response.engagement) else it })
        response.engagement
    }
}
suspend fun likers(uid: String, cursor: String? = null): EditorialSocialPeople = scoped { requireNotNull(socialApi).likers(uid, cursor) }
suspend fun comments(uid: String, cursor: String? = null): EditorialSocialComments = scoped { requireNotNull(socialApi).comments(uid, cursor) }
suspend fun comment(uid: String, body: String, reply: String? = null): EditorialSocialComment = scoped { requireNotNull(socialApi).comment(uid, EditorialCommentRequest(body, reply)).item }
suspend fun likeComment(uid: String, commentUid: String, liked: Boolean): EditorialCommentLike = scoped { requireNotNull(socialApi).likeComment(uid, commentUid, EditorialCommentLike(liked)) }

    /**
     * Held by selectSocialCategory and loadSocial.
     */
    private val socialMutex = Mutex()
    private val engagementMutex = Mutex()
    private val _socialFeed = MutableStateFlow(EditorialSocialPageState())
    val socialFeed: StateFlow<EditorialSocialPageState> = _socialFeed
    /**
     * Backs both getLastSocialUid and selectedSocialUid.
     */
    private val mutableLastSocialUid = MutableStateFlow<String?>(null)
    /**
     * Sent with every feed request as the category filter.
     */
    private val _socialCategory = MutableStateFlow<String?>(null)
    val selectedSocialUid: StateFlow<String?> = mutableLastSocialUid
    val selectedSocialCategory: StateFlow<String?> = _socialCategory

    /**
     * Compared on every scoped call and also inside loops, so a long load stops at its next check.
     */
    internal fun requireCurrent() {
        if (currentIdentity() != identityKey) throw StaleEditorialIdentity()
    }

    suspend fun categories(page: Int = 1): PlaylistCategoriesPage = scoped {
        requireNotNull(categoryApi).categories(page)
    }

    /**
     * A System.nanoTime value, so wall-clock changes do not affect the throttle. It stays null
     * until the first successful refresh.
     */
    private var categoriesRefreshedAt: Long? = null

    /**
     * null means no preview is shown yet, which decides whether the cache or the first page may
     * fill it.
     */
    private val mutableCategoryPreview = MutableStateFlow<List<PlaylistCategory>?>(null)
    private val categoryMutex = Mutex()

    /** Category cards, filled from the disk cache before the network refresh. */
    val categoryPreview: StateFlow<List<PlaylistCategory>?> = mutableCategoryPreview.asStateFlow()

    /**
     * A refresh is skipped when the last successful one was under 60 seconds ago, unless force is
     * set.
     */
    suspend fun preparePlaylistCategories(force: Boolean = false): Unit = scoped {
        categoryMutex.withLock {
            requireCurrent()
            val now = System.nanoTime()
            if (!force) {
                val previous = categoriesRefreshedAt
                // 60_000_000_000 ns is 60 s. A refresh at time t followed by a call at t+30 s
                // returns without a request.
                if (previous != null && now - previous < 60_000_000_000) return@scoped
            }
            if (mutableCategoryPreview.value == null) {
                // The disk cache is only read while no preview is shown.
                val cached = categoryCache?.read(identityKey)
                requireCurrent()
                mutableCategoryPreview.value = cached
            }
            // The first page is shown only when neither the cache nor an earlier load supplied a
            // preview.
            val loaded = categoriesByRecency { firstPage -> if (mutableCategoryPreview.value == null) mutableCategoryPreview.value = firstPage }
            requireCurrent()
            mutableCategoryPreview.value = loaded
            // Set only after a full load, so a failed load leaves the next call free to retry.
            categoriesRefreshedAt = System.nanoTime()
            // Every successful refresh is saved under this identity.
            categoryCache?.save(identityKey, loaded)
        }
    }

    /**
     * Loads every category page, de-duplicated by category UID, and orders the
     * categories by recency. When a page comes without backend recency, the
     * latest publish date of each category's playlists is used instead.
     */
    suspend fun categoriesByRecency(
        onFirstPage: (List<PlaylistCategory>) -> Unit = {},
    ): List<PlaylistCategory> = scoped {
        // Pages are requested from 1 until hasMore is false. loadedOrder keeps first-seen order,
        // and loaded keeps the latest copy of each uid.
        var page = 1
        var response = categories(page)
        val loadedOrder = mutableListOf<String>()
        val loaded = mutableMapOf<String, PlaylistCategory>()
        var recencyIncluded = true
        while (true) {
            // Recency is treated as missing for all categories if any single page omits it.
            recencyIncluded = recencyIncluded && response.recencyIncluded
            val previousSize = loaded.size
            response.items.forEach { category ->
                if (category.uid.isNotBlank()) {
                    // put returns the previous value, so a repeated uid replaces the stored
                    // category but keeps its first position. Pages [a,b] then [b',c] give the
                    // order a,b,c with b' stored.
                    if (loaded.put(category.uid, category) == null) loadedOrder += category.uid
                }
            }
            // The first-page callback always gets the backend latestPublishedAt, even when the
            // list later falls back to computed dates.
            if (page == 1) onFirstPage(recentPlaylistCategories(loadedOrder.mapNotNull(loaded::get), loaded.mapValues { it.value.latestPublishedAt }))
            // A page that claims more pages but adds no new uid would loop forever, so the load
            // fails instead.
            if (response.pagination.hasMore && loaded.size <= previousSize) throw IllegalStateException("Category pagination did not progress")
            page += 1
            if (!response.pagination.hasMore) break
            response = categories(page)
        }
        if (!recencyIncluded) {
            val contentGeneration = mutableMapOf<String, String?>()
            for (source in loadedOrder.mapNotNull(loaded::get)) {
                // Categories with a null or zero playlistCount are not paged and get no entry in
                // contentGeneration.
                if ((source.playlistCount ?: 0) == 0) continue
                var latest: Instant? = null
                val seen = mutableSetOf<String>()
                var contentPage = 1
                var contents = categoryContents(source.uid, contentPage)
                while (true) {
                    val previousSize = seen.size
                    for (item in contents.items) {
                        seen += item.uid
                        // A missing publishedAt, or one that Instant.parse cannot read as
                        // ISO-8601, is ignored rather than failing the load.
                        val candidate = item.publishedAt?.let { published -> runCatching { Instant.parse(published) }.getOrNull() }
                        if (candidate != null && (latest == null || candidate > latest)) latest = candidate
                    }
                    // Progress is measured by new uids across all pages of this category.
                    if (contents.pagination.hasMore && seen.size <= previousSize) {
                        throw IllegalStateException("Playlist pagination did not progress")
                    }
                    contentPage += 1
                    if (!contents.pagination.hasMore) break
                    contents = categoryContents(source.uid, contentPage)
                }
                // The newest instant is stored as Instant.toString text. It is null when no item
                // had a readable date.
                contentGeneration[source.uid] = latest?.toString()
            }
            return@scoped recentPlaylistCategories(loadedOrder.mapNotNull(loaded::get), contentGeneration)
        }
        recentPlaylistCategories(loadedOrder.mapNotNull(loaded::get), loaded.mapValues { it.value.latestPublishedAt })
    }

    suspend fun browsePlaylists(uid: String, category: Boolean, filters: Map<String, String>): EditorialFeed = scoped {
        // Inside the lambda, this is the repository, which is passed to the loader.
        browsePlaylistsFeed(category, uid, filters)
    }

    suspend fun categoryContents(uid: String, page: Int = 1): PlaylistCategoryContents = scoped {
        requireNotNull(categoryApi).categoryContents(uid, page)
    }

    suspend fun categoryTemplateContents(
        uid: String,
        variant: String,
        page: Int = 1,
    ): PlaylistCategoryContents = scoped {
        requireNotNull(categoryApi).categoryTemplateContents(uid, page, variant)
    }

    suspend fun watchState(uid: String): List<EditorialWatchState> = scoped {
        // Guests get an empty list without a request.
        if (!authenticated) return@scoped emptyList()
        api.watchState(uid).let { response ->
            if (response.schemaVersion != 1 || response.contentUid != uid) throw UnsupportedEditorialSchema()
            response.watchStates
        }
    }

    // Fails when the identity changed before or during the load.
    private suspend fun <T> scoped(load: suspend () -> T): T {
        requireCurrent()
        // The load has already run when the second check fails, so any state it wrote stays; only
        // the return value is withheld.
        return load().also { requireCurrent() }
    }

    suspend fun layout(surface: String, cursor: String? = null): EditorialLayout {
        return scoped {
            val response = api.layout(surface, cursor)
            if (response.schemaVersion != 1) throw UnsupportedEditorialSchema()
            // Template sections come first, so when uids collide, distinctBy keeps the template
            // section.
            val sections = (response.templateSections + response.sections)
                .filter { section -> section.uid.isNotBlank() && section.hasVisibleData() }
                .distinctBy { it.uid }
            // Watch states are only loaded for signed-in users.
            val states = mutableMapOf<String, List<EditorialWatchState>>()
            // Playlist items from watch-journey sections and from latestPlaylist are de-duplicated
            // and fetched one at a time.
            if (authenticated) (sections + listOfNotNull(response.latestPlaylist))
                .filter { it.variant == "WATCH_JOURNEY" }
                .flatMap { it.items }
                .filter { it.kind == "PLAYLIST" }
                .distinctBy { it.uid }
                .forEach { item ->
                    requireCurrent()
                    // A failure for one item keeps the watch states loaded for the others.
                    try {
                        // Calls the API directly, not watchState, and checks the identity around
                        // each call instead. A swallowed failure leaves the item with no entry, so
                        // it gets an empty list below.
                        val state = api.watchState(item.uid)
                        if (state.schemaVersion != 1 || state.contentUid != item.uid) {
                            throw UnsupportedEditorialSchema()
                        }
                        states[item.uid] = state.watchStates
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: HttpException) {
                    } catch (error: UnsupportedEditorialSchema) {
                    } catch (error: IOException) {
                    }
                    requireCurrent()
                }
            // Items outside watch-journey sections get an explicitly empty watchStates, replacing
            // whatever the response carried.
            val enrichedSections = sections.map { section ->
                section.copy(
                    items = section.items.map { item ->
                        val itemStates = if (section.variant == "WATCH_JOURNEY") {
                            states[item.uid].orEmpty()
                        } else {
                            emptyList()
                        }
                        item.copy(watchStates = itemStates)
                    },
                )
            }
            // Derived by uid prefix from the enriched sections, replacing the response's own
            // templateSections.
            val enrichedAutoTemplateSections = enrichedSections
                .filter { it.uid.startsWith("auto_template_") }
            val enrichedLatest = response.latestPlaylist?.let { latest ->
                latest.copy(
                    items = latest.items.map { item ->
                        val itemStates = if (latest.variant == "WATCH_JOURNEY") {
                            states[item.uid].orEmpty()
                        } else {
                            emptyList()
                        }
                        item.copy(watchStates = itemStates)
                    },
                )
            }
            response.copy(
                sections = enrichedSections,
                latestPlaylist = enrichedLatest,
                templateSections = enrichedAutoTemplateSections,
            )
        }
    }

    suspend fun detail(uid: String): EditorialContent {
        return scoped {
            // The returned item must carry the requested uid and be version 1.
            api.detail(uid).item.also { item ->
                if (item.uid != uid || item.schemaVersion != 1) throw UnsupportedEditorialSchema()
            }
        }
    }

    suspend fun shorts(cursor: String? = null, kind: String? = null): EditorialFeed =
        scoped {
            api.shorts(cursor, kind).also { response ->
                if (response.schemaVersion != 1 || response.items.any { it.schemaVersion != 1 }) {
                    throw UnsupportedEditorialSchema()
                }
            }
        }

    suspend fun related(titleUid: String? = null, playlistUid: String? = null, cursor: String? = null): EditorialFeed {
        return scoped {
            relatedFeed(titleUid, playlistUid, cursor)
        }
    }

    suspend fun userPlaylists(page: Int, sort: String, selection: PlaylistSearchSuggestion? = null): SocialPlaylistsResponse = scoped {
        val response = if (selection == null) {
            requireNotNull(peopleApi).browseUserPlaylists(page, sort)
        } else {
            // A user selection filters by user, any other selection by its uid.
            requireNotNull(peopleApi).filteredUserPlaylists(
                page,
                sort,
                if (!selection.isUser) selection.uid else null,
                if (selection.isUser) selection.uid else null,
            )
        }
        // Each playlist is normalized, but unlike savedPlaylists, blank uids are not dropped.
        response.copy(data = response.data.map { playlist -> playlist.normalizedForPresentation() })
    }

    suspend fun titlePlaylists(titleUid: String, cursor: String? = null): EditorialFeed =
        scoped {
            api.titlePlaylists(titleUid, cursor).also { response ->
                // Every item must itself be a version 1 playlist with a
                // canonical playlist uid.
                if (response.schemaVersion != 1 || response.items.any {
                        it.schemaVersion != 1 ||
                            it.kind != "PLAYLIST" ||
                            it.canonicalPlaylistUid.isNullOrBlank()
                    }) {
                    throw UnsupportedEditorialSchema()
                }
            }
        }

    suspend fun playlistSearchSuggestions(query: String): List<PlaylistSearchSuggestion> = scoped {
        searchPlaylistSuggestions(query)
    }

    /**
     * Sorting defaults to "latest".
     */
    suspend fun section(uid: String, cursor: String? = null, sort: String = "latest"): EditorialFeed =
        scoped {
            SectionLoader(this, sort, uid, cursor).load()
        }
}
