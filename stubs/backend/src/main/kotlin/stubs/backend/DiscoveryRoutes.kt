/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): the discovery
 * area. DiscoveryRemoteApi (discovery/feed, discovery/recent-details, discovery/detail-visits,
 * discovery/mood, discovery/mood-description, onboarding/bootstrap, onboarding/profile and
 * movies/{id}/discovery-interaction) and the discovery pools of PreparedRecommendationApi
 * (recommendations/bridge, /discovery, /discovery-mix, /similar-taste-playlists,
 * /playlists/trending and the catalogue of these pools). Everything is computed from the catalogue and what each user did here: the
 * titles they liked, disliked or marked seen, the details they opened and their onboarding answers.
 */
package stubs.backend

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class DiscoveryState {
    /** Titles whose details each user opened, latest first. */
    val visits = ConcurrentHashMap<String, CopyOnWriteArrayList<String>>()
    /** Onboarding answers per user: genre ids, title ids, groups and the profile state. */
    val onboarding = ConcurrentHashMap<String, Map<String, Any?>>()
    val moodDescriptions = ConcurrentHashMap<String, CopyOnWriteArrayList<String>>()
    /** For tests only (never reachable over HTTP): paths under /api/v1/ that answer 503. */
    val unavailable: MutableSet<String> = ConcurrentHashMap.newKeySet()
}

private val discoveryStates = java.util.Collections.synchronizedMap(java.util.WeakHashMap<Store, DiscoveryState>())
val Store.discovery: DiscoveryState get() = discoveryStates.getOrPut(this) { DiscoveryState() }

/** Genres each mood or narrative dimension leans to (catalogue genre ids). */
private val MOOD_GENRES = mapOf(
    "mood.calm" to listOf("g-family", "g-drama"), "mood.exciting" to listOf("g-scifi", "g-thriller"),
    "mood.funny" to listOf("g-comedy"), "mood.dark" to listOf("g-crime", "g-thriller"),
    "mood.romantic" to listOf("g-drama"), "mood.emotional" to listOf("g-drama", "g-family"),
    "mood.scary" to listOf("g-thriller"), "mood.uplifting" to listOf("g-family", "g-comedy", "g-animation"),
    "mood.comforting" to listOf("g-family", "g-animation"), "mood.thrilling" to listOf("g-thriller", "g-crime"),
    "mood.melancholic" to listOf("g-drama", "g-history"), "narrative.thought_provoking" to listOf("g-scifi", "g-history", "g-drama"),
    "narrative.mysterious" to listOf("g-crime", "g-thriller"), "mood.serious" to listOf("g-history", "g-drama"),
)

fun Router.discoveryRoutes(store: Store) {
    val catalog = store.catalog
    val state = store.discovery
    val snapshot = "stub-discovery-1"

    fun checkAvailable(call: Call) {
        val path = call.url.encodedPath.removePrefix(StubBackend.API_ROOT)
        if (path in state.unavailable) throw HttpError(503, "$path is unavailable")
    }

    fun flag(userId: String, titleId: String, name: String) = store.interaction(userId, titleId)[name] == true

    /** Titles the user has put aside: disliked, marked not interested or already seen. */
    fun hidden(userId: String): Set<String> = catalog.titles.map { it.id }
        .filter { flag(userId, it, "disliked") || flag(userId, it, "notInterested") || flag(userId, it, "seen") }.toSet()

    /** The user's taste as genre weights: liked titles count 2, onboarding answers and opened details 1. */
    fun taste(userId: String): Map<String, Double> {
        val weights = mutableMapOf<String, Double>()
        fun add(genres: List<String>, weight: Double) = genres.forEach { weights[it] = (weights[it] ?: 0.0) + weight }
        catalog.titles.filter { flag(userId, it.id, "liked") }.forEach { add(it.genres, 2.0) }
        val onboarding = state.onboarding[userId]
        @Suppress("UNCHECKED_CAST")
        (onboarding?.get("titleIds") as? List<String>).orEmpty().mapNotNull { id -> catalog.titles.firstOrNull { it.id == id } }
            .forEach { add(it.genres, 1.0) }
        @Suppress("UNCHECKED_CAST")
        add((onboarding?.get("genreIds") as? List<String>).orEmpty(), 1.0)
        state.visits[userId].orEmpty().mapNotNull { id -> catalog.titles.firstOrNull { it.id == id } }.forEach { add(it.genres, 1.0) }
        return weights
    }

    /** How much of a title's genres the taste already covers, from 0 (all new) to 1 (all known). */
    fun familiarity(t: Catalog.Title, taste: Map<String, Double>): Double =
        if (t.genres.isEmpty()) 0.0 else t.genres.count { (taste[it] ?: 0.0) > 0.0 } / t.genres.size.toDouble()

    val maxPopularity = catalog.titles.maxOf { it.popularity }.toDouble()
    fun relevance(t: Catalog.Title) = t.popularity / maxPopularity

    fun candidates(userId: String) = catalog.sorted(catalog.titles, "popular").filter { it.id !in hidden(userId) }

    fun recommended(t: Catalog.Title, index: Int, section: String, reason: String, extra: Map<String, Any?> = emptyMap()) =
        catalog.preparedTitle(t) + mapOf("recommendation" to mapOf(
            "titleId" to t.id, "analysisTitleUid" to t.id, "rank" to index + 1, "score" to relevance(t),
            "recommendationId" to "rec-$section-${t.id}", "requestId" to "req-$section", "sectionId" to section,
            "strategy" to section, "reasonCodes" to listOf(reason),
        ) + extra)

    fun page(items: List<Map<String, Any?>>, strategy: String, more: Map<String, Any?> = emptyMap()) = mapOf(
        "items" to items,
        "meta" to mapOf("generationId" to snapshot, "snapshotVersion" to snapshot, "strategy" to strategy, "dataSource" to "catalog"),
    ) + more

    fun discoveryItem(t: Catalog.Title, section: String, index: Int) = mapOf(
        "id" to "feed-${t.id}", "section" to section, "contentType" to t.type, "contentId" to t.id, "title" to t.title,
        "persianTitle" to t.persianTitle, "posterUrl" to catalog.posterUrl(t.id), "backdropUrl" to catalog.posterUrl(t.id, "backdrop"),
        "score" to relevance(t), "sortOrder" to index,
    )

    fun limit(call: Call, default: Int) = call.queryInt("limit", default).coerceAtLeast(1)

    /** The most popular titles as the launch feed: the first six are its trends, the rest to explore. */
    get("discovery/feed", open = true) { call ->
        checkAvailable(call)
        val titles = catalog.sorted(catalog.titles, "popular").take(limit(call, 50))
        call.json(mapOf("items" to titles.mapIndexed { i, t -> discoveryItem(t, if (i < 6) "trends" else "explore", i) }))
    }

    post("discovery/detail-visits") { call ->
        checkAvailable(call)
        val id = call.json.get("titleUid")?.asString ?: throw HttpError(422, "titleUid is required")
        catalog.title(id)
        val visits = state.visits.getOrPut(call.user.id) { CopyOnWriteArrayList() }
        visits.remove(id); visits.add(0, id)
        call.json(mapOf("recorded" to true))
    }

    /** Titles like the ones whose details the user opened lately, those themselves left out. */
    get("discovery/recent-details") { call ->
        checkAvailable(call)
        val userId = call.user.id
        val visited = state.visits[userId].orEmpty()
        val titles = visited.flatMap { id -> catalog.similar(catalog.title(id)) }.distinctBy { it.id }
            .filter { it.id !in visited && it.id !in hidden(userId) }
        call.json(page(titles.mapIndexed { i, t -> recommended(t, i, "recent_details", "similar_to_recent") }, "recent_details"))
    }

    put("movies/{contentUid}/discovery-interaction") { call ->
        checkAvailable(call)
        val id = call.param("contentUid")
        catalog.title(id)
        val interaction = store.interaction(call.user.id, id)
        val names = listOf("liked", "disliked", "saved", "seen", "notInterested")
        names.forEach { name -> call.json.get(name)?.let { interaction[name] = it.asBoolean } }
        call.json(names.associateWith { flag(call.user.id, id, it) })
    }

    /** Titles scored by the genres the chosen moods lean to, weighted by each mood's strength. */
    post("discovery/mood") { call ->
        checkAvailable(call)
        val dimensions = call.json.getAsJsonObject("mood")?.getAsJsonObject("dimensions")
            ?.entrySet()?.associate { it.key to it.value.asDouble }.orEmpty()
        if (dimensions.isEmpty() || dimensions.size > 4) throw HttpError(422, "one to four dimensions")
        val limit = call.json.get("limit")?.asInt ?: 20
        val scored = candidates(call.user.id).map { t ->
            t to dimensions.entries.sumOf { (id, strength) -> strength * MOOD_GENRES[id].orEmpty().count(t.genres::contains) }
        }.filter { it.second > 0.0 }.sortedByDescending { it.second }.take(limit)
        call.json(mapOf("requestId" to "mood-${store.nextId()}", "snapshotVersion" to snapshot, "policyVersion" to "mood-v1",
            "surface" to "for_you", "items" to scored.mapIndexed { i, (t, _) ->
                mapOf("titleId" to t.id, "rank" to i + 1, "primarySource" to "mood_genres", "reasonCode" to "session_mood_match",
                    "secondarySources" to emptyList<String>(), "catalog" to mapOf("contentId" to t.id, "contentType" to t.type,
                        "title" to t.title, "persianTitle" to t.persianTitle, "posterUrl" to catalog.posterUrl(t.id),
                        "backdropUrl" to catalog.posterUrl(t.id, "backdrop"), "releaseYear" to t.releaseYear,
                        "runtimeMinutes" to t.runtimeMinutes))
            }))
    }

    get("discovery/mood-description") { call -> call.json(mapOf("enabled" to true)) }

    post("discovery/mood-description") { call ->
        val text = call.json.get("description")?.asString?.trim().orEmpty()
        if (text.isEmpty()) throw HttpError(422, "description is required")
        state.moodDescriptions.getOrPut(call.user.id) { CopyOnWriteArrayList() }.add(text)
        call.ok()
    }

    get("onboarding/bootstrap") { call ->
        checkAvailable(call)
        val answers = state.onboarding[call.user.id]
        call.json(mapOf("schemaVersion" to "1",
            "genres" to catalog.genres.map { mapOf("id" to it.id, "title" to it.persianTitle, "originalTitle" to it.originalTitle) },
            "titleCandidates" to catalog.sorted(catalog.titles, "popular").take(8).map { t ->
                mapOf("id" to t.id, "title" to t.title, "persianTitle" to t.persianTitle, "posterUrl" to catalog.posterUrl(t.id),
                    "releaseYear" to t.releaseYear, "runtimeMinutes" to t.runtimeMinutes, "genreIds" to t.genres)
            },
            "profile" to mapOf("state" to (answers?.get("state") ?: "not_started"))))
    }

    post("onboarding/profile") { call ->
        val body = call.json
        fun ids(name: String) = body.getAsJsonArray(name)?.map { it.asString }.orEmpty()
        val stateName = body.get("state")?.asString ?: throw HttpError(422, "state is required")
        ids("selectedGenreIds").forEach { id -> if (catalog.genres.none { it.id == id }) throw HttpError(422, "unknown genre $id") }
        ids("selectedTitleIds").forEach(catalog::title)
        state.onboarding[call.user.id] = mapOf("genreIds" to ids("selectedGenreIds"), "titleIds" to ids("selectedTitleIds"),
            "groups" to ids("selectedGroups"), "runtimePreference" to body.get("runtimePreference")?.asString, "state" to stateName)
        call.json(mapOf("profile" to mapOf("state" to stateName)))
    }

    /** Titles between the known and the new: some genres the user knows, some not. */
    get("recommendations/bridge") { call ->
        checkAvailable(call)
        val taste = taste(call.user.id)
        val titles = candidates(call.user.id).filter { familiarity(it, taste) in 0.01..0.99 }.take(limit(call, 20))
        call.json(page(titles.mapIndexed { i, t ->
            val familiar = familiarity(t, taste)
            recommended(t, i, "bridge_recommendations", "bridge", mapOf(
                "sourceScores" to mapOf("familiarityScore" to familiar, "noveltyScore" to 1 - familiar, "relevanceScore" to relevance(t)),
                "explorationDistance" to 1 - familiar,
                "bridgeFamiliarDimensions" to t.genres.filter { (taste[it] ?: 0.0) > 0.0 },
                "bridgeNovelDimensions" to t.genres.filter { (taste[it] ?: 0.0) == 0.0 },
                "targetCluster" to t.genres.firstOrNull { (taste[it] ?: 0.0) == 0.0 }))
        }, "bridge"))
    }

    /** The mix ranks novelty first; the DNA candidates are the closest to the taste, the selection the most popular. */
    get("recommendations/discovery") { call ->
        checkAvailable(call)
        val taste = taste(call.user.id)
        val pool = candidates(call.user.id)
        val mixed = pool.sortedByDescending { (1 - familiarity(it, taste)) + relevance(it) }.take(limit(call, 100))
        val dna = pool.filter { familiarity(it, taste) > 0.0 }.sortedByDescending { familiarity(it, taste) }.take(10)
        val selected = pool.take(10)
        fun list(titles: List<Catalog.Title>, reason: String) = titles.mapIndexed { i, t -> recommended(t, i, "discovery_recommendations", reason) }
        call.json(page(list(mixed, "discovery_novelty"), "discovery", mapOf(
            "dnaCandidates" to list(dna, "taste_dna"), "selectedRecommendations" to list(selected, "editor_selected"))))
    }

    /** Familiar and new titles taken in turn. */
    get("recommendations/discovery-mix") { call ->
        checkAvailable(call)
        val taste = taste(call.user.id)
        val (familiar, novel) = candidates(call.user.id).partition { familiarity(it, taste) > 0.0 }
        val mixed = (0 until maxOf(familiar.size, novel.size)).flatMap { listOfNotNull(familiar.getOrNull(it), novel.getOrNull(it)) }
        call.json(page(mixed.take(limit(call, 20)).mapIndexed { i, t -> recommended(t, i, "discovery_mix", "discovery_mix") }, "discovery_mix"))
    }

    /** The discover screen's personal taste row reads the data area's for-you pool; it fails here while listed as unavailable. */
    get("recommendations/for-you") { call ->
        checkAvailable(call)
        throw NextRoute
    }

    /** "See all" of a discovery row: the recommendation catalogue over that row's pool; other sources go on to the data area. */
    get("recommendations/catalog", open = true) { call ->
        val userId = call.userOrNull?.id ?: throw NextRoute
        val taste = taste(userId)
        val pool = candidates(userId)
        val titles = when (call.query("source")) {
            "discovery_recommendations" -> pool.sortedByDescending { (1 - familiarity(it, taste)) + relevance(it) }
            "bridge_recommendations" -> pool.filter { familiarity(it, taste) in 0.01..0.99 }
            "personal_taste" -> pool.filter { familiarity(it, taste) > 0.0 }.sortedByDescending { familiarity(it, taste) }
            else -> throw NextRoute
        }.filter { t -> catalog.matchesType(t, call.query("type")) && (call.query("minRating")?.toDoubleOrNull()?.let { t.imdbRating >= it } ?: true) }
            .let { if (call.query("sort") == "rank" || call.query("sort") == null) it else catalog.sorted(it, call.query("sort")) }
        val perPage = call.queryInt("pageSize", 30).coerceAtLeast(1)
        val current = call.queryInt("page", 1).coerceAtLeast(1)
        val last = ((titles.size + perPage - 1) / perPage).coerceAtLeast(1)
        call.json(mapOf("id" to call.query("source"), "title" to call.query("source"), "items" to titles.page(current, perPage).map(catalog::preparedTitle),
            "pagination" to mapOf("currentPage" to current, "lastPage" to last, "perPage" to perPage, "total" to titles.size,
                "hasMore" to (current < last), "generationId" to (call.query("generationId") ?: snapshot))))
    }

    fun poster(t: Catalog.Title) = mapOf("titleUid" to t.id, "title" to t.title, "posterUrl" to catalog.posterUrl(t.id), "contentType" to t.type)
    fun genreTitles(genreId: String, userId: String) = catalog.sorted(catalog.titles.filter { genreId in it.genres }, "popular")
        .filter { it.id !in hidden(userId) }

    /** One playlist per genre of the user's taste, strongest first, holding that genre's titles. */
    get("recommendations/similar-taste-playlists") { call ->
        checkAvailable(call)
        val userId = call.user.id
        val playlists = taste(userId).entries.sortedByDescending { it.value }.mapNotNull { (genreId, _) ->
            val genre = catalog.genres.firstOrNull { it.id == genreId } ?: return@mapNotNull null
            val titles = genreTitles(genreId, userId).takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            mapOf("id" to "taste-$genreId", "title" to genre.persianTitle, "subtitle" to genre.originalTitle,
                "ownerDisplayName" to "ABSOLUTE CINEMA", "isPublic" to true, "visibility" to "PUBLIC", "isAggregate" to true,
                "itemCount" to titles.size, "tasteTags" to listOf(genre.slug), "bannerUrl" to catalog.posterUrl(titles.first().id, "backdrop"),
                "items" to titles.map { t ->
                    mapOf("title" to t.title, "persianTitle" to t.persianTitle, "posterUrl" to catalog.posterUrl(t.id),
                        "releaseYear" to t.releaseYear, "content" to mapOf("analysisTitleUid" to t.id, "publicContentUid" to t.id, "contentType" to t.type))
                },
                "cardPosters" to titles.take(4).map(::poster))
        }
        call.json(mapOf("items" to playlists, "meta" to mapOf("strategy" to "similar_taste_playlists", "snapshotVersion" to snapshot)))
    }

    /** The genres whose titles are watched most, as playlists. */
    get("recommendations/playlists/trending") { call ->
        checkAvailable(call)
        val genres = catalog.genres.sortedByDescending { g -> genreTitles(g.id, call.user.id).sumOf { it.popularity } }.take(3)
        call.json(mapOf("items" to genres.mapNotNull { g ->
            val titles = genreTitles(g.id, call.user.id).takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            mapOf("id" to "trending-${g.id}", "title" to g.persianTitle, "description" to g.originalTitle,
                "bannerUrl" to catalog.posterUrl(titles.first().id, "backdrop"), "ownerName" to "ABSOLUTE CINEMA",
                "itemCount" to titles.size, "badge" to "ترند", "explanation" to "پربیننده‌ترین ژانر این روزها",
                "reasonCodes" to listOf("genre_popularity"), "cardPosters" to titles.take(4).map(::poster))
        }, "meta" to mapOf("strategy" to "playlist_trending", "snapshotVersion" to snapshot)))
    }
}
