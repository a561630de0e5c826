/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): catalogue,
 * search and title details (StreamingApi: movies with its filters, genres, countries, categories,
 * people, people/{id}, movies/{id}, movies/{id}/details, series/{id}, featured, new-releases,
 * search), and the media the stub makes (posters, subtitles, the playable files, with Range/206).
 */
package stubs.backend

fun Router.catalogueRoutes(store: Store) {
    val catalog = store.catalog

    fun items(list: List<Any?>, hasMore: Boolean = false, nextCursor: String? = null) =
        mapOf("items" to list, "pagination" to mapOf("hasMore" to hasMore, "nextCursor" to nextCursor))

    get("movies") { call ->
        val query = call.query("q")?.trim()?.takeIf(String::isNotEmpty)
        val genres = call.queries("genres[]")
        val countries = call.queries("countries[]")
        val categories = call.queries("categories[]")
        val people = call.queries("people[]")
        val person = call.query("person")
        val personRole = call.query("personRole")
        val yearFrom = call.query("yearFrom")?.toIntOrNull()
        val yearTo = call.query("yearTo")?.toIntOrNull()
        val minRating = call.query("minRating")?.toDoubleOrNull()
        val maxRating = call.query("maxRating")?.toDoubleOrNull()
        val matching = catalog.titles.filter { t ->
            catalog.matchesType(t, call.query("type")) &&
                (query == null || catalog.matchesText(t, query)) &&
                (call.query("featured") != "1" || t.featured) &&
                (genres.isEmpty() || if (call.query("genreMode") == "all") t.genres.containsAll(genres) else t.genres.any(genres::contains)) &&
                (countries.isEmpty() || t.countries.any(countries::contains)) &&
                (categories.isEmpty() || t.categoryId in categories) &&
                (people.isEmpty() || t.people.any { it.id in people }) &&
                (person == null || t.people.any { it.id == person && (personRole == null || it.role == personRole) }) &&
                (yearFrom == null || t.releaseYear >= yearFrom) && (yearTo == null || t.releaseYear <= yearTo) &&
                (minRating == null || t.imdbRating >= minRating) && (maxRating == null || t.imdbRating <= maxRating)
        }
        val perPage = call.queryInt("perPage", 20)
        call.json(items(catalog.sorted(matching, call.query("sort")).take(perPage).map(catalog::movieDto), matching.size > perPage))
    }

    get("featured") { call -> call.json(items(catalog.sorted(catalog.titles.filter { it.featured }, "popular").map(catalog::movieDto))) }
    get("new-releases") { call -> call.json(items(catalog.sorted(catalog.titles, "newest").take(10).map(catalog::movieDto))) }
    get("genres") { call -> call.json(items(catalog.genres.map(catalog::option))) }
    get("countries") { call -> call.json(items(catalog.countries.map(catalog::option))) }
    get("categories") { call -> call.json(items(catalog.categories.map { mapOf("id" to it.id, "name" to it.name) })) }

    get("people") { call ->
        val query = call.query("q")?.trim()?.lowercase()
        val matching = catalog.people.filter { query.isNullOrEmpty() || it.originalName.lowercase().contains(query) || it.persianName.contains(query) }
        call.json(items(matching.take(call.queryInt("perPage", 50)).map(catalog::personOption)))
    }

    get("people/{id}") { call ->
        val person = catalog.person(call.param("id"))
        val credited = catalog.titles.filter { t -> t.people.any { it.id == person.id } }
        call.json(mapOf(
            "person" to mapOf("id" to person.id, "originalName" to person.originalName, "persianName" to person.persianName,
                "imageUrl" to catalog.posterUrl(person.id, "photo")),
            "titles" to catalog.sorted(credited, call.query("sort")).map { t ->
                mapOf("id" to t.id, "type" to t.type, "title" to t.title, "persianTitle" to t.persianTitle,
                    "posterUrl" to catalog.posterUrl(t.id), "releaseYear" to t.releaseYear, "imdbRating" to t.imdbRating,
                    "playsAndDownloads" to 0, "popularitySignals" to t.popularity)
            },
            "availableSorts" to listOf("popular", "newest", "rating"),
        ))
    }

    get("movies/{id}") { call ->
        val id = call.param("id")
        call.json(catalog.episode(id)?.let(catalog::episodeDto) ?: catalog.movieDto(catalog.title(id)))
    }

    get("series/{id}") { call ->
        val title = catalog.title(call.param("id")).takeIf { it.type == "series" } ?: throw HttpError(404, "no such series")
        call.json(catalog.movieDto(title))
    }

    // An episode's details are its series' details around the episode itself and its own stream.
    get("movies/{id}/details") { call ->
        val episode = catalog.episode(call.param("id"))
        val title = episode?.series ?: catalog.title(call.param("id"))
        val details = catalog.details(title, store.interaction(call.user.id, episode?.id ?: title.id).toMap())
        call.json(if (episode == null) details else details + mapOf(
            "movie" to catalog.episodeDto(episode), "mediaAssets" to catalog.mediaAssets(episode.id, episode.series),
        ))
    }

    get("search") { call ->
        val query = call.query("q").orEmpty().trim()
        val type = call.query("type")?.takeIf { it.isNotEmpty() && it != "all" }
        val titles = if (type == "person") emptyList() else
            catalog.sorted(catalog.titles.filter { catalog.matchesType(it, type) && (query.isEmpty() || catalog.matchesText(it, query)) }, "popular")
                .map(catalog::movieDto)
        val people = if (type != null && type != "person") emptyList() else
            catalog.people.filter { query.isNotEmpty() && (it.originalName.lowercase().contains(query.lowercase()) || it.persianName.contains(query)) }
                .map(catalog::personHit)
        val all = titles + people
        val offset = call.query("cursor")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val perPage = call.queryInt("perPage", 50).coerceAtLeast(1)
        val next = offset + perPage
        call.json(items(all.drop(offset).take(perPage), next < all.size, if (next < all.size) next.toString() else null))
    }

    // ---- media made by the stub ----
    get("/media/images/{name}", open = true) { call -> call.media(catalog.posterPng(call.param("name")), "image/png") }

    get("/media/subtitles/{name}") { call ->
        val text = catalog.subtitleText(call.param("name").removeSuffix(".vtt")) ?: throw HttpError(404, "no such subtitle")
        call.media(text.toByteArray(), "text/vtt; charset=utf-8")
    }

    // Playable files: only for a paid user, the same rule as the access policy's canStream.
    get("/media/files/{assetUid}") { call ->
        val assetUid = call.param("assetUid")
        catalog.assetOwner(assetUid) ?: throw HttpError(404, "no such asset")
        if (!call.user.paid) throw HttpError(403, "اشتراک فعال لازم است")
        call.media(catalog.mediaBytes(assetUid), "audio/wav")
    }
}
