/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): home sections
 * (PreparedRecommendationApi: home-sections, home-sections/{id}/titles, home-sections/selection/
 * titles, recommendations/home, recommendations/similar/{titleUid}) and the hero (HomeHeroApi:
 * home-hero), all drawn from the catalogue.
 */
package stubs.backend

import kotlin.math.ceil

fun Router.homeRoutes(store: Store) {
    val catalog = store.catalog

    /** Section id to its title and titles: featured, popular, newest, then one per category. */
    fun sections(): List<Triple<String, String, List<Catalog.Title>>> = listOf(
        Triple("featured", "پیشنهاد ویژه", catalog.sorted(catalog.titles.filter { it.featured }, "popular")),
        Triple("popular", "پربیننده‌ها", catalog.sorted(catalog.titles, "popular")),
        Triple("newest", "تازه‌ها", catalog.sorted(catalog.titles, "newest")),
    ) + catalog.categories.map { c -> Triple("category-${c.id}", c.name.orEmpty(), catalog.sorted(catalog.titles.filter { it.categoryId == c.id }, "popular")) }
        .filter { it.third.isNotEmpty() }

    fun page(call: Call, id: String, title: String, titles: List<Catalog.Title>, defaultPerPage: Int?): Map<String, Any?> {
        val type = call.query("type")
        val yearFrom = call.query("yearFrom")?.toIntOrNull()
        val yearTo = call.query("yearTo")?.toIntOrNull()
        val minRating = call.query("minRating")?.toDoubleOrNull()
        val filtered = catalog.sorted(titles.filter {
            catalog.matchesType(it, type) && (yearFrom == null || it.releaseYear >= yearFrom) &&
                (yearTo == null || it.releaseYear <= yearTo) && (minRating == null || it.imdbRating >= minRating)
        }, call.query("sort")?.takeIf { it != "rank" } ?: "popular")
        val perPage = call.queryInt("perPage", defaultPerPage ?: 30).coerceAtLeast(1)
        val current = call.queryInt("page", 1).coerceAtLeast(1)
        val last = ceil(filtered.size / perPage.toDouble()).toInt().coerceAtLeast(1)
        return mapOf("id" to id, "title" to title, "subtitle" to null,
            "hero" to filtered.firstOrNull()?.let(catalog::preparedTitle),
            "items" to filtered.page(current, perPage).map(catalog::preparedTitle),
            "pagination" to mapOf("currentPage" to current, "lastPage" to last, "perPage" to perPage,
                "total" to filtered.size, "hasMore" to (current < last)))
    }

    get("home-sections") { call ->
        call.json(mapOf("items" to sections().mapIndexed { i, (id, title, titles) ->
            mapOf("id" to id, "title" to title, "subtitle" to null, "type" to "titles",
                "displayStyle" to if (id == "featured") "carousel" else "poster_row",
                "items" to titles.take(10).map(catalog::preparedTitle), "metadata" to emptyMap<String, Any>(),
                "sortOrder" to i, "totalItems" to titles.size)
        }))
    }

    get("home-sections/{id}/titles") { call ->
        val (id, title, titles) = sections().firstOrNull { it.first == call.param("id") } ?: throw HttpError(404, "no such section")
        call.json(page(call, id, title, titles, 30))
    }

    post("home-sections/selection/titles") { call ->
        val ids = call.json.getAsJsonArray("items")?.mapNotNull { it.asJsonObject.get("id")?.asString }.orEmpty()
        val titles = ids.mapNotNull { id -> catalog.titles.firstOrNull { it.id == id } }
        call.json(page(call, call.json.get("id")?.asString ?: "selection", call.json.get("title")?.asString.orEmpty(), titles, 30))
    }

    get("home-hero") { call ->
        val slides = catalog.sorted(catalog.titles.filter { it.featured }, "popular").map { t ->
            mapOf("title" to mapOf("id" to t.id, "type" to t.type, "title" to t.title, "posterUrl" to catalog.posterUrl(t.id),
                "backdropUrl" to catalog.posterUrl(t.id, "backdrop"), "releaseYear" to t.releaseYear,
                "category" to catalog.categories.firstOrNull { it.id == t.categoryId }?.name, "overview" to t.description,
                "description" to t.description, "persianTitle" to t.persianTitle),
                "heading" to t.persianTitle, "body" to t.description)
        }
        call.json(mapOf("item" to mapOf("mode" to "AUTO", "revision" to 1, "intervalSeconds" to 5, "slides" to slides, "layout" to "SLIDER")))
    }

    get("recommendations/home") { call ->
        call.json(mapOf("items" to catalog.sorted(catalog.titles, "popular").map(catalog::preparedTitle),
            "meta" to mapOf("strategy" to "popular", "dataSource" to "catalog")))
    }

    get("recommendations/similar/{titleUid}") { call ->
        val similar = catalog.similar(catalog.title(call.param("titleUid")))
        val limit = call.query("limit")?.toIntOrNull()
        val pageSize = call.query("pageSize")?.toIntOrNull() ?: limit ?: similar.size.coerceAtLeast(1)
        val current = call.queryInt("page", 1)
        call.json(mapOf("items" to similar.page(current, pageSize).map(catalog::preparedTitle),
            "meta" to mapOf("strategy" to "similar", "similarityMode" to "genre",
                "pagination" to mapOf("currentPage" to current, "perPage" to pageSize,
                    "hasMore" to (current * pageSize < similar.size)))))
    }
}
