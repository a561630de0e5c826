/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): the data
 * layer's remaining endpoints. Behaviour events (BehaviorEventApi: events) are stored per user, and
 * everything personal is computed from them and the catalogue: recommendations for you, trends,
 * rewatch and similar-user pools, custom trends, the catalogue pages of those sources, the movie
 * picker, playlists by taste, trend insights, and the generation the app polls (analysis/health),
 * which moves on with every stored batch. Also the learning dictionary and subtitles (StreamingApi).
 */
package stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** What the data routes keep for one Store. */
class DataState {
    /** Stored behaviour events by user id ("guest" without a session), in arrival order. */
    val events = ConcurrentHashMap<String, MutableList<JsonObject>>()
    /** Sizes of the batches received, in order. */
    val batches = CopyOnWriteArrayList<Int>()
    val generation = AtomicLong(1)
    val dictionary = ConcurrentHashMap<String, MutableList<JsonObject>>()
}

private val dataStates = Collections.synchronizedMap(WeakHashMap<Store, DataState>())
val Store.data: DataState get() = dataStates.getOrPut(this) { DataState() }

private val PLAY_EVENTS = setOf("play", "play_progress", "movie_completed_client", "full_rewatch", "watch_resumed")
private val LIKE_EVENTS = setOf("recommendation_like", "save_watch_later", "word_save")
private val DISLIKE_EVENTS = setOf("recommendation_dislike", "remove_watch_later")

fun Router.dataRoutes(store: Store) {
    val catalog = store.catalog
    val state = store.data

    fun eventsOf(userId: String?): List<JsonObject> = state.events[userId ?: "guest"].orEmpty().toList()
    fun titleOf(event: JsonObject): String? = event.get("titlePublicUid")?.takeIf { !it.isJsonNull }?.asString
    fun titlesWith(userId: String?, types: Set<String>) =
        eventsOf(userId).filter { it.get("type")?.asString in types }.mapNotNull(::titleOf).toSet()
    fun known(ids: Collection<String>) = catalog.titles.filter { it.id in ids }
    fun limitOf(call: Call, default: Int) = call.queryInt("limit", default).coerceIn(1, 100)

    /** Titles ranked by how many plays all users gave them lately, then by catalogue popularity. */
    fun trending(sinceMs: Long = System.currentTimeMillis() - 7 * 86_400_000L): List<Catalog.Title> {
        val plays = state.events.values.flatMap { it.toList() }
            .filter { it.get("type")?.asString in PLAY_EVENTS && (it.get("timestamp")?.asLong ?: 0) >= sinceMs }
            .mapNotNull(::titleOf).groupingBy { it }.eachCount()
        return catalog.titles.sortedWith(compareByDescending<Catalog.Title> { plays[it.id] ?: 0 }.thenByDescending { it.popularity })
    }

    /** Titles sharing genres with what the user played or liked, unseen and not disliked first. */
    fun personalTaste(userId: String): List<Catalog.Title> {
        val liked = known(titlesWith(userId, PLAY_EVENTS + LIKE_EVENTS))
        val disliked = titlesWith(userId, DISLIKE_EVENTS)
        val completed = titlesWith(userId, setOf("movie_completed_client"))
        val genres = liked.flatMap { it.genres }.groupingBy { it }.eachCount()
        return catalog.titles.filter { it.id !in disliked && it.id !in completed }
            .sortedWith(compareByDescending<Catalog.Title> { t -> t.genres.sumOf { genres[it] ?: 0 } }.thenByDescending { it.popularity })
    }

    /** Titles that users who share a played or liked title with this user played or liked. */
    fun similarUsers(userId: String): List<Catalog.Title> {
        val mine = titlesWith(userId, PLAY_EVENTS + LIKE_EVENTS)
        val counts = state.events.keys.filter { it != userId && it != "guest" }
            .map { titlesWith(it, PLAY_EVENTS + LIKE_EVENTS) }
            .filter { theirs -> theirs.any(mine::contains) }
            .flatMap { it - mine }.groupingBy { it }.eachCount()
        return known(counts.keys).sortedWith(compareByDescending<Catalog.Title> { counts[it.id] ?: 0 }.thenByDescending { it.popularity })
    }

    fun rewatch(userId: String): List<Catalog.Title> {
        val finished = eventsOf(userId).filter { it.get("type")?.asString == "movie_completed_client" }
            .sortedByDescending { it.get("timestamp")?.asLong ?: 0 }.mapNotNull(::titleOf).distinct()
        return finished.mapNotNull { id -> catalog.titles.firstOrNull { it.id == id } }
    }

    fun meta(strategy: String) = mapOf("strategy" to strategy, "generationId" to "g${state.generation.get()}",
        "snapshotVersion" to "s${state.generation.get()}", "dataSource" to "events")

    fun recommended(titles: List<Catalog.Title>, strategy: String, reason: String) = mapOf(
        "items" to titles.mapIndexed { i, t ->
            catalog.preparedTitle(t) + ("recommendation" to mapOf("rank" to i + 1, "strategy" to strategy, "reasonCodes" to listOf(reason),
                "recommendationId" to "r-${state.generation.get()}-$strategy-${t.id}", "titleId" to t.id))
        },
        "meta" to meta(strategy))

    /** Source name to its ranked titles, for the catalogue pages and custom trends. */
    fun source(name: String, userId: String?): List<Catalog.Title> = when {
        name == "for_you" && userId != null -> personalTaste(userId)
        name == "similar_taste" && userId != null -> similarUsers(userId)
        name == "rewatch" && userId != null -> rewatch(userId)
        name in setOf("global_trending", "personalized_trending", "trending") -> trending()
        name.startsWith("custom_trend:genre-") -> trending().filter { "g-" + name.removePrefix("custom_trend:genre-") in it.genres }
        else -> throw HttpError(404, "no such source")
    }

    // ---- behaviour events ----
    post("events", open = true) { call ->
        val events = call.json.getAsJsonArray("events") ?: throw HttpError(422, "events missing")
        val parsed = events.map { it.asJsonObject }
        if (parsed.any { it.get("type")?.asString.isNullOrBlank() || it.get("eventId")?.asString.isNullOrBlank() || it.get("timestamp") == null }) {
            throw HttpError(422, "each event needs type, eventId and timestamp")
        }
        val list = state.events.getOrPut(call.userOrNull?.id ?: "guest") { CopyOnWriteArrayList() }
        val stored = parsed.filter { event -> list.none { it.get("eventId")?.asString == event.get("eventId").asString } }
        list += stored
        state.batches += parsed.size
        if (stored.isNotEmpty()) state.generation.incrementAndGet()
        call.json(mapOf("stored" to stored.size))
    }

    get("analysis/health", open = true) { call ->
        val generation = state.generation.get()
        call.json(mapOf("status" to "ready", "generationId" to "g$generation", "snapshotVersion" to "s$generation", "servingRevision" to generation))
    }

    // ---- recommendation sources ----
    get("recommendations/for-you") { call ->
        val userId = call.user.id
        when (call.query("strategy")) {
            "similar_users_focus" -> call.json(recommended(similarUsers(userId).take(20), "similar_users_focus", "similar_user"))
            else -> call.json(recommended(personalTaste(userId).take(20), "personal_taste", "content_taste"))
        }
    }
    // A scope narrows the trends to a content type, a production country, an original language or
    // a genre (the keys the facets give); the global scope keeps them all.
    get("recommendations/trends", open = true) { call ->
        val key = call.query("scopeKey")
        val inScope: (Catalog.Title) -> Boolean = when (call.query("scopeType")?.lowercase() ?: "global") {
            "global" -> { _ -> true }
            "content_type" -> { t -> t.type == key }
            "country" -> { t -> key in t.countries }
            "language" -> { t -> t.language == key }
            "genre" -> { t -> key in t.genres }
            else -> throw HttpError(400, "unknown scope")
        }
        call.json(recommended(trending().filter(inScope).take(limitOf(call, 20)), "trending", "trend"))
    }
    get("recommendations/rewatch") { call ->
        call.json(recommended(rewatch(call.user.id).take(limitOf(call, 20)), "rewatch", "rewatch"))
    }
    get("recommendations/catalog", open = true) { call ->
        val titles = source(call.query("source") ?: throw HttpError(400, "source missing"), call.userOrNull?.id).filter {
            catalog.matchesType(it, call.query("type")) &&
                (call.query("yearFrom")?.toIntOrNull()?.let { from -> it.releaseYear >= from } ?: true) &&
                (call.query("yearTo")?.toIntOrNull()?.let { to -> it.releaseYear <= to } ?: true) &&
                (call.query("minRating")?.toDoubleOrNull()?.let { min -> it.imdbRating >= min } ?: true)
        }.let { if (call.query("sort") == "rank" || call.query("sort") == null) it else catalog.sorted(it, call.query("sort")) }
        val perPage = call.queryInt("pageSize", 30).coerceAtLeast(1)
        val current = call.queryInt("page", 1).coerceAtLeast(1)
        val last = ((titles.size + perPage - 1) / perPage).coerceAtLeast(1)
        call.json(mapOf("id" to call.query("source"), "title" to call.query("source"), "subtitle" to null,
            "hero" to titles.firstOrNull()?.let(catalog::preparedTitle), "items" to titles.page(current, perPage).map(catalog::preparedTitle),
            "pagination" to mapOf("currentPage" to current, "lastPage" to last, "perPage" to perPage, "total" to titles.size,
                "hasMore" to (current < last), "generationId" to (call.query("generationId") ?: "g${state.generation.get()}"))))
    }
    get("custom-trends", open = true) { call ->
        val ranked = trending()
        call.json(mapOf("requestId" to "ct-${store.nextId()}", "items" to catalog.genres.mapNotNull { genre ->
            val titles = ranked.filter { genre.id in it.genres }.take(10)
            if (titles.isEmpty()) null else mapOf("customTrendId" to "genre-${genre.id.removePrefix("g-")}", "trendKey" to genre.slug,
                "title" to genre.persianTitle, "description" to genre.originalTitle, "snapshotVersion" to "s${state.generation.get()}",
                "recipeVersion" to 1, "items" to titles.mapIndexed { i, t ->
                    mapOf("id" to t.id, "contentType" to t.type, "title" to t.title, "persianTitle" to t.persianTitle,
                        "posterUrl" to catalog.posterUrl(t.id), "attribution" to mapOf("rank" to i + 1, "titleId" to t.id, "surface" to "HOME"))
                })
        }))
    }

    // ---- movie picker: a type question and a genre question; answers filter the catalogue ----
    get("movie-picker/questions", open = true) { call ->
        call.json(mapOf("items" to listOf(
            mapOf("id" to "type", "title" to "فیلم یا سریال؟", "allowMultiple" to false, "options" to listOf(
                mapOf("id" to "movie", "label" to "فیلم", "mappedFeatureKey" to "type:movie"),
                mapOf("id" to "series", "label" to "سریال", "mappedFeatureKey" to "type:series"))),
            mapOf("id" to "genre", "title" to "چه حال‌وهوایی؟", "allowMultiple" to true, "options" to catalog.genres.map {
                mapOf("id" to it.id, "label" to it.persianTitle, "mappedFeatureKey" to "genre:${it.id}")
            }),
        )))
    }
    post("movie-picker/recommendations", open = true) { call ->
        val answers = call.json.getAsJsonObject("answers") ?: JsonObject()
        fun picked(key: String) = answers.getAsJsonArray(key)?.map { it.asString }.orEmpty()
        val types = picked("type"); val genres = picked("genre")
        val titles = catalog.titles.filter { (types.isEmpty() || it.type in types) && (genres.isEmpty() || it.genres.any(genres::contains)) }
        call.json(recommended(catalog.sorted(titles, "popular").take(10), "movie_picker", "session_mood"))
    }

    // ---- playlists by taste: one per genre, the user's genres first ----
    fun playlists(userId: String): List<Map<String, Any?>> {
        val taste = personalTaste(userId)
        return catalog.genres.mapNotNull { genre ->
            val titles = taste.filter { genre.id in it.genres }.take(10)
            if (titles.isEmpty()) null else mapOf("id" to "sp-${genre.id}", "title" to genre.persianTitle, "subtitle" to genre.originalTitle,
                "description" to null, "type" to "GENRE", "items" to titles.map(catalog::preparedTitle),
                "isPersonalized" to titlesWith(userId, PLAY_EVENTS + LIKE_EVENTS).isNotEmpty(), "moodTags" to emptyList<String>(),
                "tasteTags" to listOf(genre.slug), "explanation" to null)
        }
    }
    get("recommendations/playlists") { call -> call.json(mapOf("items" to playlists(call.user.id), "meta" to meta("playlist_affinity"))) }
    get("smart-playlists/{playlistUid}") { call ->
        call.json(playlists(call.user.id).firstOrNull { it["id"] == call.param("playlistUid") } ?: throw HttpError(404, "no such playlist"))
    }

    // ---- trend insights ----
    get("recommendations/trend-insights/facets", open = true) { call ->
        call.json(mapOf("contentTypes" to listOf("all", "movie", "series"),
            "countries" to catalog.countries.map { mapOf("id" to it.id, "title" to it.persianTitle) },
            "languages" to catalog.titles.map { it.language }.distinct(),
            "genres" to catalog.genres.map { mapOf("id" to it.id, "title" to it.persianTitle) },
            "windows" to listOf("7d", "30d")))
    }
    get("recommendations/trend-insights", open = true) { call ->
        val days = call.query("window")?.removeSuffix("d")?.toIntOrNull() ?: 7
        val since = System.currentTimeMillis() - days * 86_400_000L
        val recent = state.events.values.flatMap { it.toList() }.filter { (it.get("timestamp")?.asLong ?: 0) >= since }
        fun count(id: String, types: Set<String>) = recent.count { titleOf(it) == id && it.get("type")?.asString in types }
        val viewers = { id: String -> state.events.count { (_, list) -> list.any { titleOf(it) == id && it.get("type")?.asString in PLAY_EVENTS } } }
        val titles = trending(since).filter {
            catalog.matchesType(it, call.query("contentType")) &&
                (call.query("genre")?.let { g -> g in it.genres } ?: true) &&
                (call.query("productionCountry")?.let { c -> c in it.countries } ?: true) &&
                (call.query("originalLanguage")?.let { l -> l == it.language } ?: true)
        }
        val pageSize = call.queryInt("pageSize", 20).coerceAtLeast(1)
        val current = call.queryInt("page", 1).coerceAtLeast(1)
        call.json(mapOf("items" to titles.page(current, pageSize).mapIndexed { i, t ->
            val plays = count(t.id, PLAY_EVENTS)
            val likes = count(t.id, LIKE_EVENTS)
            val dislikes = count(t.id, DISLIKE_EVENTS)
            catalog.preparedTitle(t) + ("analytics" to mapOf(
                "trend" to mapOf("score" to plays.toDouble(), "velocity" to plays.toDouble() / days, "acceleration" to 0.0,
                    "baselineLift" to 0.0, "globalRank" to (current - 1) * pageSize + i + 1),
                "popularity" to mapOf("score" to t.popularity.toDouble(), "uniqueViewers" to viewers(t.id), "plays" to plays,
                    "rank" to (current - 1) * pageSize + i + 1),
                "interest" to mapOf("score" to (plays + likes).toDouble()),
                "satisfaction" to (if (likes + dislikes == 0) null else mapOf("score" to likes.toDouble() / (likes + dislikes),
                    "confidence" to minOf(1.0, (likes + dislikes) / 10.0), "sampleSize" to likes + dislikes)),
                "window" to "${days}d", "metricVersion" to "stub-1"))
        }, "meta" to mapOf("hasMore" to (current * pageSize < titles.size))))
    }

    // ---- any other named pool, e.g. similar-users-trend (after the two-segment routes above,
    // which it would otherwise catch) ----
    get("recommendations/{pool}") { call ->
        val userId = call.user.id
        val titles = when (call.param("pool")) {
            "similar-users-trend" -> similarUsers(userId).ifEmpty { trending() }
            else -> throw HttpError(404, "no such pool")
        }
        call.json(recommended(titles.take(limitOf(call, 20)), call.param("pool"), "similar_user"))
    }

    // ---- learning ----
    fun cues(id: String, lang: String): List<String> = catalog.subtitleText("s-$id-$lang").orEmpty()
        .split("\n\n").drop(1).mapNotNull { block -> block.lines().drop(2).joinToString(" ").takeIf(String::isNotBlank) }
    fun learningItem(word: String, line: String, start: Int, faLine: String) = mapOf(
        "id" to "w-${word.lowercase()}", "type" to "WORD", "text" to word, "meaningFa" to faLine,
        "level" to listOf("A1", "A2", "B1", "B2", "C1", "C2")[((word.length - 4) / 2).coerceIn(0, 5)],
        "startChar" to start, "endChar" to start + word.length, "example" to line, "confidence" to 1.0)

    get("learning/movies/{movieId}/subtitles") { call ->
        val id = call.param("movieId")
        val title = catalog.episode(id)?.series ?: catalog.title(id)
        val en = cues(id, "en"); val fa = cues(id, "fa")
        call.json(mapOf("items" to en.mapIndexed { i, line ->
            val faLine = fa.getOrElse(i) { title.persianTitle.orEmpty() }
            mapOf("id" to "$id-line-$i", "movieId" to id, "startMs" to i * 1000L, "endMs" to i * 1000L + 900, "faText" to faLine,
                "enText" to line, "learningItems" to Regex("[A-Za-z]{5,}").findAll(line).map { learningItem(it.value, line, it.range.first, faLine) }.toList())
        }))
    }
    get("learning/dictionary") { call -> call.json(mapOf("items" to state.dictionary[call.user.id].orEmpty())) }
    post("learning/dictionary") { call ->
        val item = call.json.deepCopy()
        if (item.getAsJsonObject("learningItem") == null || item.get("movieId") == null) throw HttpError(422, "learningItem and movieId needed")
        val id = "d-${store.nextId()}"
        item.addProperty("id", id)
        item.addProperty("savedOn", LocalDate.now(ZoneOffset.UTC).toString())
        state.dictionary.getOrPut(call.user.id) { CopyOnWriteArrayList() } += item
        call.json(mapOf("id" to id), 201)
    }
    put("learning/dictionary/{id}") { call ->
        val item = state.dictionary[call.user.id].orEmpty().firstOrNull { it.get("id")?.asString == call.param("id") } ?: throw HttpError(404, "no such item")
        item.addProperty("status", call.json.get("status")?.asString ?: throw HttpError(422, "status missing"))
        call.ok()
    }
    get("learning/activity") { call ->
        val byDay = state.dictionary[call.user.id].orEmpty().groupingBy { it.get("savedOn").asString }.eachCount()
        val reviewed = eventsOf(call.user.id).filter { it.get("type")?.asString in setOf("quiz_answered", "item_marked_known") }
            .groupingBy { LocalDate.ofEpochDay((it.get("timestamp")?.asLong ?: 0) / 86_400_000L).toString() }.eachCount()
        call.json(mapOf("items" to (byDay.keys + reviewed.keys).sorted().map { day ->
            mapOf("date" to day, "wordsAdded" to (byDay[day] ?: 0), "wordsReviewed" to (reviewed[day] ?: 0), "minutesStudied" to 0)
        }))
    }
}
