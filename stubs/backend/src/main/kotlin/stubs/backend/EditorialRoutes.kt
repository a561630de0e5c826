/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): the editorial
 * area. EditorialApi (editorial/layout, /placements/{uid}/items, /contents/{uid}, /shorts,
 * /related, /contents/{uid}/watch-state, /comparisons, /discovery-visibility, /titles/{uid}/notes),
 * EditorialCategoryApi (editorial/playlist-categories and
 * their contents), EditorialSocialApi (editorial/social-feed, /social-categories, /saved-social,
 * /contents/{uid}/engagement, /comments, /likers, comment likes) and SavedPlaylistApi
 * (social/me/saved-playlists, with the users' playlists saved in the profile area). The editorial
 * contents are built from the catalogue: an insight per featured title, a short and a post per
 * title, a playlist per genre and per pair of genres that share titles, and a comparison per pair
 * of titles with the same genres. Engagement (likes, saves, views), comments and their likes are
 * kept per user.
 */
package stubs.backend

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class EditorialState {
    /** Content uid to the ids of the users who liked or saved it, and the number of views. */
    val likes = ConcurrentHashMap<String, MutableSet<String>>()
    val saves = ConcurrentHashMap<String, MutableSet<String>>()
    val views = ConcurrentHashMap<String, Int>()
    /** Content uid to its comments, oldest first; each comment keeps the ids of its likers. */
    val comments = ConcurrentHashMap<String, CopyOnWriteArrayList<MutableMap<String, Any?>>>()
    /** Paths that answer 503 for now (a test's backend failure). */
    val unavailable: MutableSet<String> = ConcurrentHashMap.newKeySet()
}

private val editorialStates = java.util.Collections.synchronizedMap(java.util.WeakHashMap<Store, EditorialState>())
val Store.editorial: EditorialState get() = editorialStates.getOrPut(this) { EditorialState() }

fun Router.editorialRoutes(store: Store) {
    val catalog = store.catalog
    val state = store.editorial
    val published = "2026-01-01T00:00:00Z"

    fun genreName(id: String) = catalog.genres.first { it.id == id }.persianTitle.orEmpty()

    fun editorialTitle(t: Catalog.Title) = mapOf(
        "uid" to t.id, "type" to t.type.uppercase(), "title" to (t.persianTitle ?: t.title), "posterUrl" to catalog.posterUrl(t.id),
        "backdropUrl" to catalog.posterUrl(t.id, "backdrop"), "year" to t.releaseYear, "imdbRating" to t.imdbRating,
        "genres" to catalog.genres.filter { it.id in t.genres }.map { mapOf("uid" to it.id, "title" to it.persianTitle) },
    )

    fun image(uid: String, url: String) = mapOf("uid" to uid, "mime" to "image/png", "url" to url, "width" to 16, "height" to 24)

    /** Every editorial content, in publishing order, without per-user engagement. */
    val contents: List<Map<String, Any?>> = buildList {
        val titles = catalog.sorted(catalog.titles, "popular")
        titles.filter { it.featured }.forEach { t ->
            add(mapOf("uid" to "insight-${t.id}", "kind" to "INSIGHT", "title" to "نگاهی به ${t.persianTitle ?: t.title}",
                "teaser" to t.description.orEmpty(), "coverUrl" to catalog.posterUrl(t.id, "backdrop"),
                "catalogTitles" to listOf(editorialTitle(t)), "linkedTitleUids" to listOf(t.id),
                "blocks" to listOf(
                    mapOf("id" to "b1", "type" to "intro", "text" to t.description.orEmpty()),
                    mapOf("id" to "b2", "type" to "title_ref", "titleUid" to t.id),
                    mapOf("id" to "b3", "type" to "text", "heading" to "چرا دیدنی است", "text" to "امتیاز ${t.imdbRating} و ${t.runtimeMinutes} دقیقه."),
                ),
                "tags" to t.genres.map(::genreName), "primaryDestination" to mapOf("type" to "TITLE", "uid" to t.id, "title" to t.title)))
        }
        titles.forEach { t ->
            add(mapOf("uid" to "short-${t.id}", "kind" to "SHORT", "shortKind" to "TRAILER", "title" to (t.persianTitle ?: t.title),
                "teaser" to t.description.orEmpty(), "coverUrl" to catalog.posterUrl(t.id), "mediaUid" to "media-${t.id}",
                "media" to listOf(mapOf("uid" to "media-${t.id}", "mime" to "audio/wav", "durationSeconds" to 3.0,
                    "url" to catalog.mediaUrl(catalog.assetUid(t.id)), "posterUrl" to catalog.posterUrl(t.id))),
                "catalogTitles" to listOf(editorialTitle(t)), "linkedTitleUids" to listOf(t.id), "tags" to t.genres,
                "social" to mapOf("authorName" to "ABSOLUTE CINEMA", "authorUsername" to "absolute_cinema", "caption" to t.description),
                "primaryDestination" to mapOf("type" to "TITLE", "uid" to t.id, "title" to t.title)))
            add(mapOf("uid" to "post-${t.id}", "kind" to "POST", "title" to (t.persianTitle ?: t.title), "teaser" to t.description.orEmpty(),
                "coverUrl" to catalog.posterUrl(t.id), "media" to listOf(image("poster-${t.id}", catalog.posterUrl(t.id)),
                    image("backdrop-${t.id}", catalog.posterUrl(t.id, "backdrop"))),
                "post" to mapOf("template" to "SLIDER", "authorName" to "ABSOLUTE CINEMA", "authorUsername" to "absolute_cinema",
                    "slides" to listOf(mapOf("mediaUid" to "poster-${t.id}", "linkedTitleUids" to listOf(t.id)),
                        mapOf("mediaUid" to "backdrop-${t.id}", "linkedTitleUids" to listOf(t.id)))),
                "catalogTitles" to listOf(editorialTitle(t)), "linkedTitleUids" to listOf(t.id), "tags" to t.genres,
                "social" to mapOf("authorName" to "ABSOLUTE CINEMA", "authorUsername" to "absolute_cinema", "caption" to t.description)))
        }
        val genreSets = catalog.genres.map { listOf(it.id) } + titles.map { it.genres.sorted() }.distinct().filter { it.size > 1 }
        genreSets.forEach { genres ->
            val members = titles.filter { t -> genres.all { it in t.genres } }
            if (members.size < 2) return@forEach
            val uid = "playlist-${genres.joinToString("-")}"
            add(mapOf("uid" to uid, "kind" to "PLAYLIST", "title" to genres.joinToString(" و ", transform = ::genreName),
                "teaser" to "${members.size} عنوان ${genres.joinToString(" و ", transform = ::genreName)}", "coverUrl" to catalog.posterUrl(members.first().id, "backdrop"),
                "canonicalPlaylistUid" to uid, "catalogTitles" to members.map(::editorialTitle), "tags" to genres,
                "playlist" to mapOf("items" to members.map { mapOf("titleUid" to it.id) }, "itemCount" to members.size,
                    "cover" to mapOf("mode" to "AUTO"), "detailVariant" to if (members.size > 2) "WATCH_JOURNEY" else "CINEMATIC_SPOTLIGHT"),
                "storyPreview" to members.take(4).map { mapOf("title" to editorialTitle(it), "available" to true) },
                "publishedAt" to published))
        }
        titles.forEachIndexed { i, a ->
            titles.drop(i + 1).filter { it.genres.toSet() == a.genres.toSet() }.forEach { b ->
                add(mapOf("uid" to "comparison-${a.id}-${b.id}", "kind" to "COMPARISON",
                    "title" to "${a.persianTitle ?: a.title} یا ${b.persianTitle ?: b.title}", "teaser" to "دو نگاه به ${a.genres.joinToString(" و ", transform = ::genreName)}",
                    "coverUrl" to catalog.posterUrl(a.id, "backdrop"), "comparisonTitleUids" to listOf(a.id, b.id),
                    "catalogTitles" to listOf(editorialTitle(a), editorialTitle(b)), "tags" to a.genres,
                    "blocks" to listOf(
                        mapOf("id" to "a", "type" to "strengths", "side" to "A", "points" to listOf(mapOf("text" to "امتیاز ${a.imdbRating}"))),
                        mapOf("id" to "b", "type" to "strengths", "side" to "B", "points" to listOf(mapOf("text" to "امتیاز ${b.imdbRating}"))),
                        mapOf("id" to "v", "type" to "verdict", "text" to if (a.imdbRating >= b.imdbRating) a.title else b.title),
                    ), "publishedAt" to published))
            }
        }
    }
    val byUid = contents.associateBy { it["uid"] as String }
    fun content(uid: String) = byUid[uid] ?: throw HttpError(404, "no such content")
    @Suppress("UNCHECKED_CAST")
    fun tags(c: Map<String, Any?>) = c["tags"] as List<String>
    @Suppress("UNCHECKED_CAST")
    fun linked(c: Map<String, Any?>) = (c["linkedTitleUids"] as? List<String>).orEmpty() +
        (c["comparisonTitleUids"] as? List<String>).orEmpty() +
        ((c["playlist"] as? Map<String, Any?>)?.get("items") as? List<Map<String, Any?>>).orEmpty().map { it["titleUid"] as String }
    fun ofKind(vararg kinds: String) = contents.filter { it["kind"] in kinds }

    fun person(user: User, viewer: User?) = mapOf("uid" to user.id, "displayName" to user.name,
        "avatarUrl" to user.avatarUrl.orEmpty(), "following" to false, "followStatus" to "NONE", "isSelf" to (user.id == viewer?.id))

    /** A content as a user sees it: with its counts and the user's own like and save. */
    fun shown(c: Map<String, Any?>, viewer: User?): Map<String, Any?> {
        val uid = c["uid"] as String
        val likers = state.likes[uid].orEmpty()
        return c + mapOf("schemaVersion" to 1, "engagement" to mapOf(
            "liked" to (viewer?.id in likers), "saved" to (viewer?.id in state.saves[uid].orEmpty()),
            "likeCount" to likers.size, "commentCount" to state.comments[uid].orEmpty().size, "viewCount" to (state.views[uid] ?: 0),
            "likerPreviews" to likers.take(3).mapNotNull(store.users::get).map { person(it, viewer) }))
    }

    /** A cursor page of contents: the cursor is the index of the first item. */
    fun feed(call: Call, items: List<Map<String, Any?>>, pageSize: Int, section: Map<String, Any?>? = null): Map<String, Any?> {
        val start = call.query("cursor")?.toIntOrNull() ?: 0
        val next = start + pageSize
        return mapOf("schemaVersion" to 1, "items" to items.drop(start).take(pageSize).map { shown(it, call.userOrNull) },
            "pagination" to mapOf("nextCursor" to next.takeIf { it < items.size }?.toString(), "hasMore" to (next < items.size)),
            "section" to section)
    }

    /** The placements of a surface: insights, shorts, playlists and comparisons; home leaves the playlists out. */
    fun placements(surface: String) = listOfNotNull(
        Triple("insights", "INSIGHT" to "INSIGHT_CARD", "نگاه سردبیر"),
        Triple("shorts", "SHORT" to "SHORT_PREVIEW", "کوتاه‌ها"),
        if (surface == "HOME") null else Triple("playlists", "PLAYLIST" to "CINEMATIC_SPOTLIGHT", "پلی‌لیست‌های سردبیر"),
        Triple("comparisons", "COMPARISON" to "COMPARISON_CAROUSEL", "رودررو"),
    ).mapIndexed { i, (name, kindVariant, title) ->
        mapOf("uid" to "${surface.lowercase()}-$name", "title" to title, "kind" to kindVariant.first, "variant" to kindVariant.second,
            "position" to 2 + i * 2, "surface" to surface)
    }
    fun placement(uid: String) = listOf("HOME", "DISCOVER").flatMap(::placements).firstOrNull { it["uid"] == uid }
        ?: throw HttpError(404, "no such placement")
    fun placementItems(section: Map<String, Any?>, sort: String?) = ofKind(section["kind"] as String).let { list ->
        if (sort == "popular") list.sortedByDescending { state.likes[it["uid"]].orEmpty().size } else list
    }

    get("editorial/layout", open = true) { call ->
        if ("editorial/layout" in state.unavailable) throw HttpError(503, "editorial/layout is unavailable")
        val surface = call.query("surface") ?: throw HttpError(422, "surface is required")
        val sections = placements(surface).map { section ->
            val page = feed(call, placementItems(section, null), 6)
            section + mapOf("items" to page["items"], "pagination" to page["pagination"])
        }
        call.json(mapOf("schemaVersion" to 1, "revision" to "1", "sections" to sections,
            "pagination" to mapOf("nextCursor" to null, "hasMore" to false), "templateSections" to emptyList<Any>()))
    }

    get("editorial/placements/{uid}/items", open = true) { call ->
        val section = placement(call.param("uid"))
        val sort = call.query("sort")
        call.json(feed(call, placementItems(section, sort), 6, section) + mapOf(
            "sortOptions" to listOf(mapOf("id" to "latest", "label" to "تازه‌ترین"), mapOf("id" to "popular", "label" to "محبوب‌ترین")),
            "selectedSortId" to (sort ?: "latest")))
    }

    get("editorial/contents/{uid}", open = true) { call -> call.json(mapOf("item" to shown(content(call.param("uid")), call.userOrNull))) }

    get("editorial/shorts", open = true) { call ->
        val kind = call.query("kind")
        call.json(feed(call, ofKind("SHORT").filter { kind.isNullOrBlank() || it["shortKind"] == kind }, 6))
    }

    /** Contents about the same titles as the given title or playlist, the playlist itself left out. */
    get("editorial/related", open = true) { call ->
        val titleUid = call.query("titleUid")
        val playlistUid = call.query("playlistUid")
        val titles = titleUid?.let { setOf(it) } ?: playlistUid?.let { uid -> linked(contents.firstOrNull { it["canonicalPlaylistUid"] == uid } ?: throw HttpError(404, "no such playlist")).toSet() }
            ?: throw HttpError(422, "titleUid or playlistUid is required")
        val related = contents.filter { c -> c["canonicalPlaylistUid"] != playlistUid && linked(c).any(titles::contains) }
            .filter { call.query("playlistsOnly") != "true" || it["kind"] == "PLAYLIST" }
        call.json(feed(call, related, 10))
    }

    /** How far the user is in each title of a playlist: titles marked seen count as completed. */
    get("editorial/contents/{uid}/watch-state") { call ->
        val c = content(call.param("uid"))
        call.json(mapOf("schemaVersion" to 1, "contentUid" to c["uid"], "watchStates" to linked(c).map { id ->
            val seen = store.interaction(call.user.id, id)["seen"] == true
            mapOf("titleUid" to id, "completed" to seen, "progressSeconds" to if (seen) catalog.title(id).runtimeMinutes * 60L else 0L)
        }))
    }

    fun categoryPlaylists(genreId: String) = ofKind("PLAYLIST").filter { genreId in tags(it) }

    get("editorial/playlist-categories", open = true) { call ->
        val categories = catalog.genres.filter { categoryPlaylists(it.id).isNotEmpty() }
        val page = call.queryInt("page", 1)
        val perPage = 6
        call.json(mapOf("items" to categories.page(page, perPage).map { g ->
            mapOf("uid" to "category-${g.id}", "title" to g.persianTitle, "description" to g.originalTitle,
                "imageUrl" to catalog.posterUrl(categoryPlaylists(g.id).first()["canonicalPlaylistUid"] as String, "cover"),
                "playlistCount" to categoryPlaylists(g.id).size, "latestPublishedAt" to published)
        }, "pagination" to mapOf("page" to page, "hasMore" to (page * perPage < categories.size)), "recencyIncluded" to true))
    }

    get("editorial/playlist-categories/{uid}/contents", open = true) { call ->
        val genreId = call.param("uid").removePrefix("category-")
        if (catalog.genres.none { it.id == genreId }) throw HttpError(404, "no such category")
        val page = call.queryInt("page", 1)
        val items = categoryPlaylists(genreId)
        // The filtered browse (browse=1) is a cursor feed of the category's playlists under its
        // section, narrowed by the searched text and ordered by the chosen order.
        if (call.query("browse") == "1") {
            val q = call.query("q")?.trim().orEmpty()
            val found = items.filter { q.isEmpty() || (it["title"] as String).contains(q, ignoreCase = true) }
                .let { list -> if (call.query("orderId") == "popular") list.sortedByDescending { state.likes[it["uid"]].orEmpty().size } else list }
            val section = mapOf("uid" to call.param("uid"), "title" to genreName(genreId), "kind" to "PLAYLIST", "variant" to "CINEMATIC_SPOTLIGHT")
            call.json(feed(call, found, 10, section) + mapOf(
                "sortOptions" to listOf(mapOf("id" to "latest", "label" to "تازه‌ترین"), mapOf("id" to "popular", "label" to "محبوب‌ترین")),
                "selectedSortId" to (call.query("orderId") ?: "latest")))
        } else call.json(mapOf("items" to items.page(page, 10).map { shown(it, call.userOrNull) },
            "pagination" to mapOf("page" to page, "hasMore" to (page * 10 < items.size))))
    }

    /** Posts and shorts, newest titles first; a resumed item comes first, a category keeps its genre's. */
    get("editorial/social-feed", open = true) { call ->
        val genreId = call.query("categoryUid")?.removePrefix("social-")
        val items = ofKind("POST", "SHORT").filter { genreId == null || genreId in tags(it) }
        val resumed = call.query("resumeUid")?.let { uid -> items.firstOrNull { it["uid"] == uid } }
        call.json(feed(call, listOfNotNull(resumed) + (items - listOfNotNull(resumed).toSet()), 6))
    }

    get("editorial/social-categories", open = true) { call ->
        val page = call.queryInt("page", 1)
        val pageSize = call.queryInt("pageSize", 4)
        call.json(mapOf("items" to catalog.genres.page(page, pageSize).map { g ->
            mapOf("uid" to "social-${g.id}", "title" to g.persianTitle, "description" to g.originalTitle,
                "imageUrl" to catalog.posterUrl("social-${g.id}", "cover"))
        }, "pagination" to mapOf("nextCursor" to null, "hasMore" to (page * pageSize < catalog.genres.size))))
    }

    get("editorial/saved-social") { call ->
        val page = call.queryInt("page", 1)
        val saved = ofKind("POST", "SHORT").filter { call.user.id in state.saves[it["uid"]].orEmpty() }
        call.json(mapOf("schemaVersion" to 1, "items" to saved.page(page, 10).map { shown(it, call.user) },
            "pagination" to mapOf("nextCursor" to null, "hasMore" to (page * 10 < saved.size))))
    }

    post("editorial/contents/{uid}/engagement") { call ->
        val c = content(call.param("uid"))
        val uid = c["uid"] as String
        fun set(map: ConcurrentHashMap<String, MutableSet<String>>) = map.getOrPut(uid) { ConcurrentHashMap.newKeySet() }
        when (call.json.get("action")?.asString) {
            "LIKE" -> set(state.likes).add(call.user.id)
            "DISLIKE" -> set(state.likes).remove(call.user.id)
            "SAVE" -> set(state.saves).add(call.user.id)
            "UNSAVE" -> set(state.saves).remove(call.user.id)
            "VIEW" -> state.views.merge(uid, 1, Int::plus)
            else -> throw HttpError(422, "unknown action")
        }
        call.json(mapOf("engagement" to shown(c, call.user)["engagement"]))
    }

    fun commentDto(comment: Map<String, Any?>, viewer: User?): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST") val likers = comment["likers"] as Set<String>
        return mapOf("uid" to comment["uid"], "body" to comment["body"], "replyToUid" to comment["replyToUid"],
            "createdAt" to comment["createdAt"], "author" to person(store.users.getValue(comment["authorId"] as String), viewer),
            "liked" to (viewer?.id in likers), "likeCount" to likers.size)
    }

    get("editorial/contents/{uid}/comments", open = true) { call ->
        val uid = content(call.param("uid"))["uid"] as String
        val all = state.comments[uid].orEmpty()
        val start = call.query("cursor")?.toIntOrNull() ?: 0
        val next = start + 20
        call.json(mapOf("items" to all.drop(start).take(20).map { commentDto(it, call.userOrNull) },
            "pagination" to mapOf("nextCursor" to next.takeIf { it < all.size }?.toString(), "hasMore" to (next < all.size))))
    }

    post("editorial/contents/{uid}/comments") { call ->
        val c = content(call.param("uid"))
        if ((c["social"] as? Map<*, *>)?.get("commentsEnabled") == false) throw HttpError(403, "comments are closed")
        val body = call.json.get("body")?.asString?.trim().orEmpty()
        if (body.isEmpty()) throw HttpError(422, "body is required")
        val list = state.comments.getOrPut(c["uid"] as String) { CopyOnWriteArrayList() }
        val replyTo = call.json.get("replyToUid")?.takeIf { !it.isJsonNull }?.asString
        if (replyTo != null && list.none { it["uid"] == replyTo }) throw HttpError(404, "no such comment")
        val comment = mutableMapOf<String, Any?>("uid" to "comment-${store.nextId()}", "body" to body, "replyToUid" to replyTo,
            "createdAt" to java.time.Instant.now().toString(), "authorId" to call.user.id, "likers" to ConcurrentHashMap.newKeySet<String>())
        list += comment
        call.json(mapOf("item" to commentDto(comment, call.user)), 201)
    }

    put("editorial/contents/{uid}/comments/{commentUid}/like") { call ->
        val comment = state.comments[call.param("uid")].orEmpty().firstOrNull { it["uid"] == call.param("commentUid") }
            ?: throw HttpError(404, "no such comment")
        @Suppress("UNCHECKED_CAST") val likers = comment["likers"] as MutableSet<String>
        if (call.json.get("liked")?.asBoolean == true) likers.add(call.user.id) else likers.remove(call.user.id)
        call.json(mapOf("liked" to (call.user.id in likers)))
    }

    get("editorial/contents/{uid}/likers", open = true) { call ->
        val likers = state.likes[content(call.param("uid"))["uid"]].orEmpty().mapNotNull(store.users::get)
        val start = call.query("cursor")?.toIntOrNull() ?: 0
        val next = start + 20
        call.json(mapOf("items" to likers.drop(start).take(20).map { person(it, call.userOrNull) },
            "pagination" to mapOf("nextCursor" to next.takeIf { it < likers.size }?.toString(), "hasMore" to (next < likers.size))))
    }

    /** Comparisons, newest first, ten to a page; a category keeps the ones of its genre. */
    get("editorial/comparisons", open = true) { call ->
        val genreId = call.query("categoryUid")?.removePrefix("category-")
        val items = ofKind("COMPARISON").filter { genreId == null || genreId in tags(it) }
        val page = call.queryInt("page", 1)
        call.json(mapOf("items" to items.page(page, 10).map { shown(it, call.userOrNull) },
            "pagination" to mapOf("page" to page, "hasMore" to (page * 10 < items.size))))
    }

    /** The sections of the discover surface that are live now. */
    get("editorial/discovery-visibility", open = true) { call ->
        call.json(mapOf("activeUids" to placements("DISCOVER").map { it["uid"] }))
    }

    /** What each editorial playlist holding the title says about it, one note per playlist. */
    get("editorial/titles/{uid}/notes", open = true) { call ->
        val t = catalog.title(call.param("uid"))
        val playlistUid = call.query("playlistUid")
        val notes = ofKind("PLAYLIST").filter { t.id in linked(it) && (playlistUid == null || it["canonicalPlaylistUid"] == playlistUid) }
        val page = call.queryInt("page", 1)
        call.json(mapOf("items" to notes.page(page, 10).map { c ->
            mapOf("uid" to "note-${c["uid"]}-${t.id}", "playlistUid" to c["canonicalPlaylistUid"], "playlistTitle" to c["title"],
                "title" to editorialTitle(t), "note" to mapOf("summary" to t.description.orEmpty(), "imdb" to t.imdbRating,
                    "durationMinutes" to t.runtimeMinutes, "contentRating" to t.ageRating, "releaseDate" to t.releaseDate))
        }, "pagination" to mapOf("page" to page, "hasMore" to (page * 10 < notes.size))))
    }

    /**
     * The playlists the user saved, as social playlists: the editorial ones with their editorial
     * preview, then the users' playlists saved on their page (social/playlists/{id}/save).
     */
    get("social/me/saved-playlists") { call ->
        val page = call.queryInt("page", 1)
        fun card(uid: Any?, title: Any?, bannerUrl: String?, owner: String?, titles: List<Catalog.Title>, saves: Int) = mapOf(
            "playlistUid" to uid, "title" to title, "bannerUrl" to bannerUrl, "visibility" to "PUBLIC", "ownerDisplayName" to owner,
            "itemCount" to titles.size, "isSaved" to true, "savesCount" to saves,
            "cardPosters" to titles.take(4).map { mapOf("titleUid" to it.id, "title" to it.title, "posterUrl" to catalog.posterUrl(it.id)) })
        val saved = ofKind("PLAYLIST").filter { call.user.id in state.saves[it["uid"]].orEmpty() }.map { c ->
            val titles = linked(c).map(catalog::title)
            @Suppress("UNCHECKED_CAST") val variant = (c["playlist"] as Map<String, Any?>)["detailVariant"]
            mapOf("playlist" to card(c["canonicalPlaylistUid"], c["title"], c["coverUrl"] as String?, "ABSOLUTE CINEMA", titles,
                state.saves[c["uid"]].orEmpty().size), "variant" to variant, "editorialPreview" to shown(c, call.user))
        } + store.profileArea.playlists.filter { call.user.id in it.savers }.map { p ->
            val titles = p.items.keys.map(catalog::title)
            mapOf("playlist" to card(p.id, p.name, titles.firstOrNull()?.let { catalog.posterUrl(it.id, "backdrop") },
                store.users[p.ownerId]?.name, titles, p.savers.size))
        }
        call.json(mapOf("data" to saved.page(page, 20), "pagination" to mapOf("page" to page, "pageSize" to 20,
            "totalItems" to saved.size, "hasMore" to (page * 20 < saved.size))))
    }
}
