/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): a title's user
 * side. Comments with their reply threads, the signed-in user's interaction with a title (score,
 * bookmark, seen answer, report, release notice, video time; kept in store.interaction, which
 * movies/{id}/details returns), reviews and their votes, and the watch-in-browser handoff. Blank
 * comments, replies and reviews are refused.
 */
package stubs.backend

import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

private class StubComment(
    val id: String,
    val titleId: String,
    val author: User,
    val body: String,
    val hasSpoiler: Boolean,
    val createdAt: String,
) {
    val messages = CopyOnWriteArrayList<Map<String, Any?>>()
    val likers: MutableSet<String> = ConcurrentHashMap.newKeySet()
}

private class StubReview(val id: Long, val titleId: String, val author: User, var rating: Int, var body: String, val createdAt: String) {
    val votes = ConcurrentHashMap<String, Int>()
}

fun Router.detailsRoutes(store: Store) {
    val catalog = store.catalog
    val comments = CopyOnWriteArrayList<StubComment>()
    val reviews = CopyOnWriteArrayList<StubReview>()
    val browserWatch = ConcurrentHashMap<String, Long>()

    fun commentDto(c: StubComment) = mapOf(
        "id" to c.id, "authorName" to c.author.name, "authorAvatarUrl" to c.author.avatarUrl, "body" to c.body,
        "hasSpoiler" to c.hasSpoiler, "createdAt" to c.createdAt, "likes" to c.likers.size, "dislikes" to 0,
        "messages" to c.messages.toList(), "adminReply" to null, "isPending" to false, "authorUserUid" to c.author.id,
    )
    fun interaction(call: Call): MutableMap<String, Any?> =
        store.interaction(call.user.id, catalog.episode(call.param("id"))?.id ?: catalog.title(call.param("id")).id)

    // ---- comments ----
    get("movies/{id}/comments") { call ->
        val titleId = call.param("id")
        val all = comments.filter { it.titleId == titleId }.sortedByDescending { it.createdAt }
        val perPage = 20
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        call.json(mapOf(
            "items" to all.page(page, perPage).map(::commentDto), "currentPage" to page,
            "lastPage" to ((all.size + perPage - 1) / perPage).coerceAtLeast(1), "totalCount" to all.size,
        ))
    }
    post("movies/{id}/comments") { call ->
        val title = catalog.title(call.param("id"))
        val body = call.json.get("body")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        if (body.isEmpty()) throw HttpError(422, "empty comment")
        val comment = StubComment("c-${store.nextId()}", title.id, call.user, body,
            call.json.get("hasSpoiler")?.takeIf { !it.isJsonNull }?.asBoolean ?: false, Instant.now().toString())
        comments += comment
        call.json(mapOf("id" to comment.id, "comment" to commentDto(comment)), 201)
    }
    // A reply is logged on the comment's review in the social graph (REVIEW_REPLY_CREATED), and
    // joins the comment's thread; the answer carries the comment with the reply at the end of its
    // thread, or, for a review that is no movie comment of this area, the reply itself.
    post("movies/{id}/comments/{commentId}/reply") { call ->
        val body = call.json.get("body")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        if (body.isEmpty()) throw HttpError(422, "empty reply")
        val social = store.social
        val review = social.reviews[call.param("commentId")]
        val parent = comments.firstOrNull { it.id == call.param("commentId") && it.titleId == call.param("id") }
        if (review == null && parent == null) throw HttpError(404, "no such comment")
        val logged = review?.let {
            val authorName = store.users[it.authorId]?.let { author -> social.settingsOf(author.id)["publicDisplayName"] as? String ?: author.name }
            social.log("REVIEW_REPLY_CREATED", call.user.id, body, mapOf("type" to "MOVIE", "titleUid" to it.titleId,
                "commentUid" to it.uid, "repliedToDisplayName" to authorName, "quotedBody" to it.body))
        }
        if (parent == null) return@post call.json(mapOf("id" to logged!!.uid, "body" to body), 201)
        val reply = mapOf("id" to "m-${store.nextId()}", "authorType" to "user", "authorName" to call.user.name,
            "authorAvatarUrl" to call.user.avatarUrl, "body" to body, "createdAt" to Instant.now().toString())
        parent.messages += reply
        call.json(mapOf("id" to reply["id"], "comment" to commentDto(parent)), 201)
    }

    // ---- the title's social context (Store.social): groups that watched it, public playlists
    // holding it, and the people watching it now in a public session ----
    get("titles/{uid}/social-context") { call ->
        val title = catalog.title(call.param("uid"))
        val social = store.social
        fun <T> preview(all: List<T>) = mapOf("total" to all.size, "preview" to all.take(6), "hasMore" to (all.size > 6))
        fun name(userId: String) = store.users[userId]?.let { social.settingsOf(it.id)["publicDisplayName"] as? String ?: it.name }.orEmpty()
        val groups = social.groups.filter { title.id in it.titleIds || it.live?.titleId == title.id }.map { g ->
            mapOf("publicUid" to g.uid, "name" to g.name, "imageUrl" to "", "publicDescription" to g.description,
                "memberCount" to g.members.size, "membershipState" to if (call.user.id in g.members) "member" else "none",
                "isActive" to (g.live != null), "watchedTitleCount" to g.titleIds.size, "toWatchCount" to 0,
                "watchHistory" to emptyList<Any>(), "toWatch" to emptyList<Any>(), "groupPublicUid" to g.uid, "chatPublicUid" to g.uid)
        }
        val playlists = social.playlists.filter { title.id in it.items }.map { p ->
            mapOf("playlistUid" to p.id, "title" to p.name, "visibility" to "PUBLIC", "ownerUserUid" to p.ownerId,
                "ownerDisplayName" to name(p.ownerId), "itemCount" to p.items.size)
        }
        val watchers = social.sessions.values.filter { it.titleId == title.id && !it.closed && it.hostId != call.user.id }.map { s ->
            mapOf("userUid" to s.hostId, "displayName" to name(s.hostId), "isOnline" to true,
                "followStatus" to social.follow(call.user.id, s.hostId)?.status, "canFollow" to true)
        }
        call.json(mapOf("titleUid" to title.id, "contentType" to title.type,
            "groups" to preview(groups), "playlists" to preview(playlists), "watchers" to preview(watchers)))
    }

    // ---- interaction ----
    get("movies/{id}/interaction") { call -> call.json(interaction(call).toMap()) }
    patch("movies/{id}/interaction") { call ->
        val state = interaction(call)
        call.json.get("score")?.takeIf { !it.isJsonNull }?.asString?.let { score ->
            if (score !in setOf("LIKED", "DISLIKED", "NONE")) throw HttpError(422, "bad score")
            state["score"] = score
        }
        call.json.get("saved")?.takeIf { !it.isJsonNull }?.asBoolean?.let { state["isBookmarked"] = it }
        call.json.get("seenAnswer")?.takeIf { !it.isJsonNull }?.asBoolean?.let { state["seenAnswer"] = it }
        call.json(state.toMap())
    }
    fun toggleScore(call: Call, score: String): MockResponseBody {
        val state = interaction(call)
        state["score"] = if (state["score"] == score) "NONE" else score
        return mapOf("score" to state["score"])
    }
    post("movies/{id}/like") { call -> call.json(toggleScore(call, "LIKED")) }
    post("movies/{id}/dislike") { call -> call.json(toggleScore(call, "DISLIKED")) }
    post("movies/{id}/bookmark") { call ->
        val state = interaction(call)
        state["isBookmarked"] = state["isBookmarked"] != true
        call.json(mapOf("isBookmarked" to state["isBookmarked"]))
    }
    post("movies/{id}/notify") { call ->
        val state = interaction(call)
        state["willBeNotified"] = state["willBeNotified"] != true
        call.json(mapOf("willBeNotified" to state["willBeNotified"]))
    }
    post("movies/{id}/report") { call ->
        call.json.get("reasonCode")?.takeIf { !it.isJsonNull }?.asString?.takeIf(String::isNotBlank)
            ?: throw HttpError(422, "missing reasonCode")
        interaction(call)["isReported"] = true
        call.json(mapOf("reported" to true))
    }
    // A position within the last 5% of the runtime counts as watched.
    post("movies/{id}/video-time") { call ->
        val id = call.param("id")
        val runtimeMs = (catalog.episode(id)?.seed?.runtimeMinutes ?: catalog.title(id).runtimeMinutes) * 60_000L
        val current = call.json.get("currentMs")?.asLong ?: throw HttpError(422, "missing currentMs")
        val state = interaction(call)
        val previous = (state["videoTime"] as? Map<*, *>)?.get("currentTimeMs") as? Long ?: 0L
        val videoTime = mapOf("currentTimeMs" to current, "lastTimeMs" to previous, "durationMs" to runtimeMs,
            "isWatched" to (runtimeMs > 0 && current >= runtimeMs * 95 / 100), "updatedAt" to Instant.now().toString())
        state["videoTime"] = videoTime
        call.json(videoTime)
    }

    // ---- reviews ----
    // One review per user and title: a second one replaces the first.
    post("reviews") { call ->
        val title = catalog.title(call.json.get("movie_id")?.asString ?: throw HttpError(422, "missing movie_id"))
        val rating = call.json.get("rating")?.asInt ?: throw HttpError(422, "missing rating")
        if (rating !in 1..10) throw HttpError(422, "rating out of range")
        val body = call.json.get("body")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        if (body.isEmpty()) throw HttpError(422, "empty review")
        val existing = reviews.firstOrNull { it.titleId == title.id && it.author.id == call.user.id }
        if (existing != null) {
            existing.rating = rating
            existing.body = body
        } else {
            reviews += StubReview(store.nextId(), title.id, call.user, rating, body, Instant.now().toString())
        }
        call.ok()
    }
    post("reviews/{id}/vote") { call ->
        val review = reviews.firstOrNull { it.id.toString() == call.param("id") } ?: throw HttpError(404, "no such review")
        val vote = call.json.get("vote")?.asInt ?: throw HttpError(422, "missing vote")
        if (vote !in setOf(-1, 1)) throw HttpError(422, "vote must be 1 or -1")
        review.votes[call.user.id] = vote
        call.ok()
    }
    // Not called by the app, which reads no reviews back; lets a caller see a title's reviews.
    get("movies/{id}/reviews") { call ->
        call.json(mapOf("items" to reviews.filter { it.titleId == call.param("id") }.map { r ->
            mapOf("id" to r.id.toString(), "user_id" to r.author.id, "name" to r.author.name, "rating" to r.rating,
                "body" to r.body, "created_at" to r.createdAt, "likes" to r.votes.values.count { it > 0 },
                "dislikes" to r.votes.values.count { it < 0 })
        }))
    }

    // ---- watch in browser ----
    // Available to paid users only; an activation opens the title on the stub's own web page for
    // ten minutes.
    get("browser-watch") { call ->
        val titleId = call.query("titleUid") ?: throw HttpError(422, "missing titleUid")
        catalog.title(titleId)
        val until = browserWatch["${call.user.id}/$titleId"] ?: 0L
        call.json(mapOf(
            "available" to call.user.paid,
            "message" to if (call.user.paid) "این عنوان را در مرورگر هم می‌توانید ببینید." else "تماشا در مرورگر برای مشترکان است.",
            "bullets" to listOf("پیوند فقط برای همین حساب کار می‌کند.", "پیوند پس از ده دقیقه باطل می‌شود."),
            "activeForSeconds" to ((until - System.currentTimeMillis()) / 1000).coerceAtLeast(0),
            "items" to null,
        ))
    }
    post("browser-watch") { call ->
        val titleId = call.json.get("titleUid")?.asString ?: throw HttpError(422, "missing titleUid")
        catalog.title(titleId)
        if (!call.user.paid) throw HttpError(403, "اشتراک فعال لازم است")
        browserWatch["${call.user.id}/$titleId"] = System.currentTimeMillis() + 600_000L
        // The app opens only https links in the browser; the stub serves no TLS, so the page
        // itself is not served (the app's part ends when the browser is handed the link).
        call.json(mapOf("url" to "https://watch.stub.invalid/$titleId?session=${store.randomToken(8)}", "activeForSeconds" to 600))
    }
    post("browser-watch/cancel") { call ->
        browserWatch.remove("${call.user.id}/${call.json.get("titleUid")?.asString ?: throw HttpError(422, "missing titleUid")}")
        call.ok()
    }
}

private typealias MockResponseBody = Map<String, Any?>
