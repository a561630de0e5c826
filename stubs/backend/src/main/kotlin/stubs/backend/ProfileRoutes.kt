/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): the profile
 * area of StreamingApi. Watch history (recorded by the app, listed and deleted), saved titles (the
 * titles whose shared interaction state is saved), broadcasts with a read state per user, the
 * privacy policy document and the user's privacy choices, account deletion, the social identity
 * check, the cinematic taste computed from the user's history
 * and saved titles, support tickets with their messages, the subscription plans on sale, and the
 * user's playlists with their items and creator posts, and their public side (rating, reactions, saves,
 * comments); the public ones are the social area's public playlists. State lives in ProfileState,
 * per Store.
 */
package stubs.backend

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class WatchHistoryEntry(val id: String, val userId: String, val fields: MutableMap<String, Any?>)
class StubBroadcast(val id: String, val title: String, val body: String, val type: String, val createdAt: Long, val isImportant: Boolean)
class SupportTicketMessage(val id: String, val ticketId: String, val author: String, val body: String, val createdAt: Long)
class SupportTicketRecord(
    val id: String, val userId: String, val subject: String, val category: String, val description: String,
    val priority: String, val createdAt: Long,
) {
    @Volatile var status = "OPEN"
    @Volatile var updatedAt = createdAt
    val messages = CopyOnWriteArrayList<SupportTicketMessage>()
}
class UserPlaylist(val number: Long, val ownerId: String, val createdAt: Long) {
    val id get() = "pl$number"
    @Volatile var name = ""
    @Volatile var visibility = "PRIVATE"
    @Volatile var description = ""
    @Volatile var commentsEnabled = true
    @Volatile var creatorReview: String? = null
    /** Title id to note, in the order added. */
    val items: MutableMap<String, String?> = Collections.synchronizedMap(LinkedHashMap())
    val creatorPosts = CopyOnWriteArrayList<Map<String, Any?>>()
    /** Its public side (social/playlists/{id}): each user's rating, reaction and save, the views, the comments. */
    val ratings = ConcurrentHashMap<String, Int>()
    val reactions = ConcurrentHashMap<String, String>()
    val savers: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @Volatile var views = 0
    val comments = CopyOnWriteArrayList<PlaylistComment>()
    /** Creator post id to each user's reaction on it. */
    val postReactions = ConcurrentHashMap<String, ConcurrentHashMap<String, String>>()
    val entries = CopyOnWriteArrayList<Map<String, Any?>>()
}
class PlaylistComment(val id: String, val parentId: String?, val postId: String?, val authorId: String, val body: String, val createdAt: Long) {
    val ratings = ConcurrentHashMap<String, Int>()
}

/** The profile area's state of one stub backend. */
class ProfileState(store: Store) {
    val history = CopyOnWriteArrayList<WatchHistoryEntry>()
    /** Announcements the service has published; the read state is per user. */
    val broadcasts = CopyOnWriteArrayList<StubBroadcast>()
    val readBroadcasts = ConcurrentHashMap<String, MutableSet<String>>()
    val tickets = CopyOnWriteArrayList<SupportTicketRecord>()
    val playlists = CopyOnWriteArrayList<UserPlaylist>()
    val detailConsent = ConcurrentHashMap<String, Boolean>()

    init {
        val now = System.currentTimeMillis()
        broadcasts += StubBroadcast("b-${store.nextId()}", "به سینمای مطلق خوش آمدید",
            "فیلم‌ها و سریال‌های تازه هر هفته به فهرست اضافه می‌شوند.", "INFO", now - 3_600_000L, false)
        broadcasts += StubBroadcast("b-${store.nextId()}", "ساعت پاسخ‌گویی پشتیبانی",
            "پشتیبانی هر روز از ساعت ۹ تا ۲۱ پاسخ‌گوی تیکت‌های شماست.", "INFO", now - 7_200_000L, false)
    }

    fun playlist(userId: String, id: String): UserPlaylist {
        val number = id.removePrefix("pl").toLongOrNull() ?: throw HttpError(404, "no such playlist")
        return playlists.firstOrNull { it.number == number && it.ownerId == userId } ?: throw HttpError(404, "no such playlist")
    }
}

private val profileStates = Collections.synchronizedMap(WeakHashMap<Store, ProfileState>())
val Store.profileArea: ProfileState get() = profileStates.getOrPut(this) { ProfileState(this) }

/** The categories support tickets are filed under (support-ticket-categories). */
private val SUPPORT_CATEGORIES = listOf(
    mapOf("id" to "general", "name" to "سؤال عمومی", "isSystem" to true, "isEditable" to false, "isMovieRequest" to false, "requiresSubject" to true, "requiresPriority" to true),
    mapOf("id" to "technical", "name" to "مشکل فنی", "isSystem" to true, "isEditable" to false, "isMovieRequest" to false, "requiresSubject" to true, "requiresPriority" to true),
    mapOf("id" to "payment_issue", "name" to "اشکال در پرداخت", "isSystem" to true, "isEditable" to false, "isMovieRequest" to false, "requiresSubject" to true, "requiresPriority" to true),
    mapOf("id" to "movie_request", "name" to "درخواست فیلم", "isSystem" to true, "isEditable" to false, "isMovieRequest" to true, "requiresSubject" to false, "requiresPriority" to false),
)

/** The plans on sale (subscriptions/plans); prices in Rial. */
val SUBSCRIPTION_PLANS = listOf(
    mapOf("id" to "plan_1m", "name" to "اشتراک یک‌ماهه", "durationMonths" to 1, "price" to 1_200_000L, "originalPrice" to null,
        "features" to listOf("streaming", "download", "hd"), "isFeatured" to false, "badge" to null, "description" to "دسترسی کامل برای یک ماه"),
    mapOf("id" to "plan_3m", "name" to "اشتراک سه‌ماهه", "durationMonths" to 3, "price" to 3_000_000L, "originalPrice" to 3_600_000L,
        "features" to listOf("streaming", "download", "hd", "chat"), "isFeatured" to true, "badge" to "محبوب‌ترین", "description" to "دسترسی کامل برای سه ماه"),
    mapOf("id" to "plan_12m", "name" to "اشتراک یک‌ساله", "durationMonths" to 12, "price" to 10_000_000L, "originalPrice" to 14_400_000L,
        "features" to listOf("streaming", "download", "4k", "chat", "no_ads"), "isFeatured" to false, "badge" to null, "description" to "دسترسی کامل برای یک سال"),
)

fun Router.profileRoutes(store: Store) {
    val area = store.profileArea
    val publicPlaylists = PublicPlaylists(store, area)
    val catalog = store.catalog
    fun Call.str(name: String): String? = json.get(name)?.takeIf { !it.isJsonNull }?.asString

    // Watch history: the player records progress, the profile lists and deletes it.
    post("watch-history") { call ->
        val userId = call.user.id
        val movieId = call.str("movieId") ?: throw HttpError(422, "movieId is required")
        val episodeId = call.str("episodeId")
        val fields = linkedMapOf<String, Any?>()
        for ((key, value) in call.json.entrySet()) fields[key] = if (value.isJsonNull) null else if (value.isJsonPrimitive) {
            val p = value.asJsonPrimitive
            when { p.isBoolean -> p.asBoolean; p.isNumber -> p.asLong; else -> p.asString }
        } else null
        val existing = area.history.firstOrNull { it.userId == userId && it.fields["movieId"] == movieId && it.fields["episodeId"] == episodeId }
        if (existing != null) existing.fields.putAll(fields)
        else area.history += WatchHistoryEntry("h-${store.nextId()}", userId, Collections.synchronizedMap(fields))
        call.ok()
    }
    get("watch-history") { call ->
        val userId = call.user.id
        val items = area.history.filter { it.userId == userId }
            .sortedByDescending { (it.fields["lastWatchedAt"] as? Long) ?: 0L }
            .map { entry ->
                val f = entry.fields
                mapOf("id" to entry.id, "movieId" to f["movieId"], "title" to f["title"], "posterUrl" to f["posterUrl"],
                    "type" to f["type"], "progressMs" to f["progressMs"], "totalMs" to f["totalMs"], "seriesId" to f["seriesId"],
                    "seasonNumber" to f["seasonNumber"], "episodeNumber" to f["episodeNumber"], "episodeTitle" to f["episodeTitle"],
                    "lastWatchedAt" to f["lastWatchedAt"], "isCompleted" to f["isCompleted"])
            }
        call.json(mapOf("items" to items))
    }
    delete("watch-history/{id}") { call ->
        val userId = call.user.id
        val removed = area.history.removeIf { it.id == call.param("id") && it.userId == userId }
        if (!removed) throw HttpError(404, "no such history item")
        call.ok()
    }

    // Saved titles are the titles whose shared interaction state (movies/{id}/interaction) is saved.
    get("profile/saved-titles") { call ->
        val userId = call.user.id
        val items = catalog.titles.filter { store.interaction(userId, it.id)["saved"] == true }.map { t ->
            mapOf("id" to t.id, "type" to t.type, "title" to t.title, "persianTitle" to t.persianTitle,
                "posterUrl" to catalog.posterUrl(t.id), "imdbRating" to t.imdbRating,
                "savedAt" to store.interaction(userId, t.id)["savedAt"]?.toString())
        }
        call.json(mapOf("items" to items))
    }

    get("broadcasts") { call ->
        val read = area.readBroadcasts[call.user.id].orEmpty()
        call.json(mapOf("items" to area.broadcasts.map { b ->
            mapOf("id" to b.id, "title" to b.title, "body" to b.body, "type" to b.type, "createdAt" to b.createdAt,
                "isRead" to (b.id in read), "ctaLabel" to null, "ctaDeeplink" to null, "expireAtMs" to null,
                "isImportant" to b.isImportant, "releaseVersionCode" to null)
        }))
    }
    post("broadcasts/{id}/read") { call ->
        val id = call.param("id")
        if (area.broadcasts.none { it.id == id }) throw HttpError(404, "no such broadcast")
        area.readBroadcasts.getOrPut(call.user.id) { Collections.synchronizedSet(LinkedHashSet()) } += id
        call.ok()
    }

    get("privacy-policy") { call -> call.json(PRIVACY_POLICY) }

    // The user's privacy choices (me/privacy): whether title-detail engagement may be recorded.
    get("me/privacy") { call -> call.json(mapOf("detailEngagementConsent" to (area.detailConsent[call.user.id] ?: false))) }
    patch("me/privacy") { call ->
        val consent = call.json.getAsJsonObject("privacy")?.get("detailEngagementConsent")
            ?.takeIf { !it.isJsonNull }?.asBoolean ?: throw HttpError(422, "privacy.detailEngagementConsent is required")
        area.detailConsent[call.user.id] = consent
        call.json(mapOf("privacy" to mapOf("detailEngagementConsent" to consent)))
    }

    // Checks a social identity before it is saved: a display name of letters, digits and spaces
    // (at most 80), and a username of 5 to 15 Latin letters, digits, _ or - that nobody else holds.
    post("profile/social/validate") { call ->
        val me = call.user
        val name = call.str("publicDisplayName").orEmpty()
        val username = call.str("username").orEmpty()
        val nameValid = name.isNotBlank() && name.codePointCount(0, name.length) <= 80 &&
            name.all { it.isLetterOrDigit() || it == ' ' }
        val free = store.findUser(username)?.let { it.id == me.id } ?: true
        val usernameValid = Regex("[A-Za-z0-9_-]{5,15}").matches(username) && free
        call.json(mapOf(
            "publicDisplayName" to mapOf("valid" to nameValid, "message" to if (nameValid) "نام نمایشی پذیرفته شد" else "نام نمایشی معتبر نیست"),
            "username" to mapOf("valid" to usernameValid, "message" to when {
                usernameValid -> "نام کاربری آزاد است"
                !free -> "این نام کاربری گرفته شده است"
                else -> "نام کاربری معتبر نیست"
            }),
        ))
    }

    post("me/delete-account-request") { call ->
        val user = call.user
        if (call.json.get("confirmDeletion")?.asBoolean != true) throw HttpError(422, "confirmDeletion is required")
        store.endSessions(user.id)
        store.users.remove(user.id)
        call.json(mapOf("deleted" to true))
    }

    // The taste is computed from the genres of the titles the user watched or saved.
    get("me/cinematic-taste") { call ->
        val userId = call.user.id
        val titleIds = (area.history.filter { it.userId == userId }.mapNotNull { it.fields["seriesId"] as? String ?: it.fields["movieId"] as? String } +
            catalog.titles.filter { store.interaction(userId, it.id)["saved"] == true }.map { it.id }).distinct()
        val titles = titleIds.mapNotNull { id -> catalog.titles.firstOrNull { it.id == id } }
        val counts = titles.flatMap { it.genres }.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }
        val ready = titles.size >= 3
        call.json(mapOf(
            "status" to if (ready) "ready" else "collecting", "source" to "history",
            "title" to "سلیقهٔ سینمایی من",
            "message" to if (ready) "بر پایهٔ ${titles.size} عنوانی که دیده یا ذخیره کرده‌اید" else "برای شناخت سلیقه‌تان چند عنوان دیگر ببینید یا ذخیره کنید.",
            "favoriteGenres" to counts.take(5).map { (genre, n) ->
                val option = catalog.genres.firstOrNull { it.id == genre }
                mapOf("key" to genre, "label" to (option?.persianTitle ?: option?.name ?: genre), "strength" to n.toFloat() / titles.size)
            },
            "dominantMoods" to emptyList<Any>(), "narrativePreferences" to emptyList<Any>(),
        ))
    }

    // Support tickets.
    fun ticketDto(t: SupportTicketRecord) = mapOf(
        "id" to t.id, "subject" to t.subject, "category" to t.category, "description" to t.description,
        "priority" to t.priority, "status" to t.status, "createdAt" to t.createdAt, "updatedAt" to t.updatedAt,
        "messages" to t.messages.map { m -> mapOf("id" to m.id, "ticketId" to m.ticketId, "author" to m.author, "body" to m.body, "createdAt" to m.createdAt) },
    )
    fun ticketOf(call: Call): SupportTicketRecord =
        area.tickets.firstOrNull { it.id == call.param("id") && it.userId == call.user.id } ?: throw HttpError(404, "no such ticket")
    get("support-ticket-categories") { call -> call.json(mapOf("items" to SUPPORT_CATEGORIES)) }
    get("support-tickets") { call ->
        call.json(mapOf("items" to area.tickets.filter { it.userId == call.user.id }.sortedByDescending { it.updatedAt }.map(::ticketDto)))
    }
    get("support-tickets/{id}") { call -> call.json(ticketDto(ticketOf(call))) }
    post("support-tickets") { call ->
        val userId = call.user.id
        val category = SUPPORT_CATEGORIES.firstOrNull { it["id"] == call.str("category") } ?: throw HttpError(422, "unknown category")
        val description = call.str("description")?.trim()?.takeIf(String::isNotEmpty) ?: throw HttpError(422, "description is required")
        val subject = call.str("subject")?.trim()?.takeIf(String::isNotEmpty)
            ?: if (category["requiresSubject"] == true) throw HttpError(422, "subject is required") else description.take(80)
        val priority = call.str("priority")?.uppercase()?.takeIf { it in setOf("LOW", "MEDIUM", "HIGH") }
            ?: if (category["requiresPriority"] == true) throw HttpError(422, "priority is required") else "MEDIUM"
        val now = System.currentTimeMillis()
        val ticket = SupportTicketRecord("t-${store.nextId()}", userId, subject, category["name"] as String, description, priority, now)
        ticket.messages += SupportTicketMessage("tm-${store.nextId()}", ticket.id, "USER", description, now)
        area.tickets += ticket
        call.json(mapOf("id" to ticket.id), 201)
    }
    post("support-tickets/{id}/messages") { call ->
        val ticket = ticketOf(call)
        val body = call.str("body")?.trim()?.takeIf(String::isNotEmpty) ?: throw HttpError(422, "body is required")
        if (ticket.status == "CLOSED") throw HttpError(409, "ticket is closed")
        val message = SupportTicketMessage("tm-${store.nextId()}", ticket.id, "USER", body, System.currentTimeMillis())
        ticket.messages += message
        ticket.updatedAt = message.createdAt
        call.json(mapOf("id" to message.id), 201)
    }

    get("subscriptions/plans") { call -> call.json(mapOf("items" to SUBSCRIPTION_PLANS)) }

    // The user's playlists.
    fun playlistDto(p: UserPlaylist, titleUid: String?) = mapOf(
        "id" to p.id, "name" to p.name, "createdAt" to java.time.Instant.ofEpochMilli(p.createdAt).toString(),
        "visibility" to p.visibility, "bannerUrl" to p.items.keys.firstOrNull()?.let { catalog.posterUrl(it, "backdrop") },
        "itemCount" to p.items.size, "containsTitle" to (titleUid != null && titleUid in p.items),
        "posterPreviews" to p.items.keys.take(4).map { mapOf("titleUid" to it, "posterUrl" to catalog.posterUrl(it)) },
        "description" to p.description, "commentsEnabled" to p.commentsEnabled,
    )
    fun addItem(p: UserPlaylist, titleId: String, note: String?) {
        catalog.title(titleId)
        p.items[titleId] = note?.trim()?.takeIf(String::isNotEmpty)
    }
    get("playlists") { call ->
        val userId = call.user.id
        call.json(mapOf("playlists" to area.playlists.filter { it.ownerId == userId }.map { playlistDto(it, call.query("titleUid")) }))
    }
    post("playlists") { call ->
        val name = call.str("name")?.trim()?.takeIf(String::isNotEmpty) ?: throw HttpError(422, "name is required")
        val p = UserPlaylist(store.nextId(), call.user.id, System.currentTimeMillis())
        p.name = name
        p.visibility = call.str("visibility")?.uppercase()?.takeIf { it in setOf("PRIVATE", "PUBLIC", "UNLISTED") } ?: "PRIVATE"
        p.description = call.str("description").orEmpty()
        p.commentsEnabled = call.json.get("commentsEnabled")?.takeIf { !it.isJsonNull }?.asBoolean ?: true
        p.creatorReview = call.str("creatorReview")?.trim()?.takeIf(String::isNotEmpty)
        call.str("firstTitleUid")?.let { addItem(p, it, null) }
        call.json.getAsJsonArray("items")?.forEach { item ->
            val o = item.asJsonObject
            addItem(p, o.get("titleUid").asString, o.get("note")?.takeIf { !it.isJsonNull }?.asString)
        }
        area.playlists += p
        if (p.visibility == "PUBLIC") store.social.published(p)
        call.json(mapOf("ok" to true, "playlistId" to p.id), 201)
    }
    patch("playlists/{id}") { call ->
        val p = area.playlist(call.user.id, call.param("id"))
        call.str("name")?.trim()?.let { p.name = it.takeIf(String::isNotEmpty) ?: throw HttpError(422, "name is required") }
        call.str("visibility")?.uppercase()?.let { p.visibility = it.takeIf { v -> v in setOf("PRIVATE", "PUBLIC", "UNLISTED") } ?: throw HttpError(422, "bad visibility") }
        call.str("description")?.let { p.description = it }
        call.json.get("commentsEnabled")?.takeIf { !it.isJsonNull }?.let { p.commentsEnabled = it.asBoolean }
        call.ok()
    }
    delete("playlists/{id}") { call ->
        area.playlists.remove(area.playlist(call.user.id, call.param("id")))
        call.ok()
    }
    post("playlists/{id}/items") { call ->
        val p = area.playlist(call.user.id, call.param("id"))
        addItem(p, call.str("movie_id") ?: throw HttpError(422, "movie_id is required"), call.str("note"))
        call.ok()
    }
    delete("playlists/{id}/items/{titleUid}") { call ->
        val p = area.playlist(call.user.id, call.param("id"))
        val titleUid = call.param("titleUid")
        if (!p.items.containsKey(titleUid)) throw HttpError(404, "not in playlist")
        p.items.remove(titleUid)
        call.ok()
    }
    post("social/playlists/{id}/creator-posts") { call ->
        val p = area.playlist(call.user.id, call.param("id"))
        val body = call.str("body")?.trim()?.takeIf(String::isNotEmpty) ?: throw HttpError(422, "body is required")
        val post = mapOf("id" to "cp-${store.nextId()}", "body" to body, "titleUid" to call.str("titleUid"),
            "createdAt" to System.currentTimeMillis())
        p.creatorPosts += post
        call.json(mapOf("creatorPost" to publicPlaylists.postDto(p, post, call.user.id)), 201)
    }
    with(publicPlaylists) { routes() }
}

/**
 * A user's playlist as others see it (social/playlists/{id}): the owner sees every one, others only
 * those that are not private. Ratings, reactions and saves are one per user; comments have replies
 * and ratings; the owner posts, others react to and comment on the posts. Other ids fall through to
 * the later areas.
 */
private class PublicPlaylists(val store: Store, val area: ProfileState) {
    fun find(call: Call): UserPlaylist {
        val id = call.param("id")
        if (!id.startsWith("pl")) throw NextRoute
        val p = area.playlists.firstOrNull { it.id == id } ?: throw NextRoute
        if (p.ownerId != call.user.id && p.visibility == "PRIVATE") throw HttpError(404, "no such playlist")
        return p
    }
    fun person(userId: String) = store.users[userId].let { mapOf("userUid" to userId, "displayName" to (it?.name ?: userId), "username" to it?.username) }
    fun time(at: Long) = java.time.Instant.ofEpochMilli(at).toString()
    fun commentDto(p: UserPlaylist, c: PlaylistComment, me: String): Map<String, Any?> = mapOf(
        "commentUid" to c.id, "parentCommentUid" to c.parentId, "body" to c.body, "author" to person(c.authorId),
        "createdAt" to time(c.createdAt), "creatorPostUid" to c.postId,
        "replies" to p.comments.filter { it.parentId == c.id }.map { commentDto(p, it, me) },
        "averageRating" to (c.ratings.values.average().takeIf { c.ratings.isNotEmpty() } ?: 0.0), "ratingCount" to c.ratings.size, "myRating" to c.ratings[me],
    )
    fun postEngagement(p: UserPlaylist, postId: String, me: String): Map<String, Any?> {
        val reactions = p.postReactions[postId].orEmpty()
        return mapOf("likesCount" to reactions.values.count { it == "LIKE" }, "dislikesCount" to reactions.values.count { it == "DISLIKE" },
            "commentsCount" to p.comments.count { it.postId == postId }, "myReaction" to reactions[me])
    }
    fun postDto(p: UserPlaylist, post: Map<String, Any?>, me: String): Map<String, Any?> {
        val id = post["id"] as String
        val title = (post["titleUid"] as String?)?.let { store.catalog.title(it) }
        return mapOf("creatorPostUid" to id, "body" to post["body"], "createdAt" to time(post["createdAt"] as Long), "author" to person(p.ownerId),
            "title" to title?.let { mapOf("titleUid" to it.id, "title" to it.title, "posterUrl" to store.catalog.posterUrl(it.id), "year" to it.releaseYear) },
            "comments" to p.comments.filter { it.postId == id && it.parentId == null }.map { commentDto(p, it, me) },
        ) + postEngagement(p, id, me)
    }
    fun engagement(p: UserPlaylist, me: String): Map<String, Any?> = mapOf(
        "averageRating" to (p.ratings.values.average().takeIf { p.ratings.isNotEmpty() } ?: 0.0), "ratingCount" to p.ratings.size,
        "likesCount" to p.reactions.values.count { it == "LIKE" }, "dislikesCount" to p.reactions.values.count { it == "DISLIKE" },
        "commentsCount" to p.comments.size, "myRating" to p.ratings[me], "myReaction" to p.reactions[me],
        "isSaved" to (me in p.savers), "savesCount" to p.savers.size, "viewsCount" to p.views, "playsCount" to 0,
        "ratingDistribution" to p.ratings.values.groupingBy { it.toString() }.eachCount(),
    )
    fun commentsPage(p: UserPlaylist, me: String, page: Int, size: Int): Map<String, Any?> {
        val roots = p.comments.filter { it.parentId == null && it.postId == null }.reversed()
        return mapOf("comments" to roots.page(page, size).map { commentDto(p, it, me) },
            "pagination" to mapOf("page" to page, "pageSize" to size, "totalItems" to roots.size, "hasMore" to (page * size < roots.size)))
    }
    fun comment(call: Call, p: UserPlaylist, parentId: String?, postId: String?): Map<String, Any?> {
        if (!p.commentsEnabled) throw HttpError(403, "comments are closed")
        val body = call.json.get("body")?.takeIf { !it.isJsonNull }?.asString?.trim()?.takeIf(String::isNotEmpty) ?: throw HttpError(422, "body is required")
        val c = PlaylistComment("pc-${store.nextId()}", parentId, postId, call.user.id, body, System.currentTimeMillis())
        p.comments += c
        return mapOf("comment" to commentDto(p, c, call.user.id))
    }
    fun reaction(call: Call): String? = call.json.get("reaction")?.asString?.uppercase()?.let {
        when (it) { "LIKE", "DISLIKE" -> it; "NONE", "" -> null; else -> throw HttpError(422, "bad reaction") }
    }
    fun public(p: UserPlaylist) { if (p.visibility != "PUBLIC") throw HttpError(403, "only a public playlist takes this") }

    fun Router.routes() {
        get("social/playlists/{id}") { call ->
            val p = find(call)
            val me = call.user.id
            val size = call.queryInt("pageSize", 50)
            val page = call.queryInt("page", 1)
            val ids = p.items.keys.toList()
            call.json(mapOf(
                "playlistUid" to p.id, "title" to p.name, "visibility" to p.visibility, "description" to p.description,
                "bannerUrl" to ids.firstOrNull()?.let { store.catalog.posterUrl(it, "backdrop") },
                "ownerUserUid" to p.ownerId, "ownerDisplayName" to store.users[p.ownerId]?.name, "isOwner" to (p.ownerId == me),
                "posterPreviews" to ids.take(4).map { mapOf("titleUid" to it, "posterUrl" to store.catalog.posterUrl(it)) },
                "items" to ids.page(page, size).map { id ->
                    val t = store.catalog.title(id)
                    mapOf("titleUid" to id, "title" to t.title, "posterUrl" to store.catalog.posterUrl(id), "year" to t.releaseYear,
                        "imdbRating" to t.imdbRating, "creatorNote" to p.items[id])
                },
                "pagination" to mapOf("page" to page, "pageSize" to size, "totalItems" to ids.size, "hasMore" to (page * size < ids.size)),
                "creatorPosts" to p.creatorPosts.reversed().map { postDto(p, it, me) },
                "commentsEnabled" to p.commentsEnabled, "sharingEnabled" to (p.visibility != "PRIVATE"),
            ) + engagement(p, me) + commentsPage(p, me, 1, 20).let { mapOf("comments" to it["comments"], "commentsPagination" to it["pagination"]) })
        }
        post("social/playlists/{id}/views") { call ->
            val p = find(call)
            p.views += 1
            call.json(mapOf("viewsCount" to p.views, "playsCount" to 0))
        }
        post("social/playlists/{id}/entries") { call ->
            val p = find(call)
            p.entries += mapOf("userId" to call.user.id, "titleUid" to call.json.get("titleUid")?.asString,
                "entryType" to call.json.get("entryType")?.asString, "sessionId" to call.json.get("sessionId")?.asString)
            call.ok()
        }
        put("social/playlists/{id}/rating") { call ->
            val p = find(call).also(::public)
            val rating = call.json.get("rating")?.asInt?.takeIf { it in 1..10 } ?: throw HttpError(422, "rating is 1 to 10")
            p.ratings[call.user.id] = rating
            call.json(engagement(p, call.user.id))
        }
        put("social/playlists/{id}/reaction") { call ->
            val p = find(call).also(::public)
            reaction(call)?.let { p.reactions[call.user.id] = it } ?: p.reactions.remove(call.user.id)
            call.json(engagement(p, call.user.id))
        }
        put("social/playlists/{id}/save") { call ->
            val p = find(call)
            val me = call.user.id
            if (!p.savers.remove(me)) { public(p); p.savers += me }
            call.json(engagement(p, me))
        }
        get("social/playlists/{id}/comments") { call ->
            val p = find(call)
            call.json(commentsPage(p, call.user.id, call.queryInt("page", 1), call.queryInt("pageSize", 20)))
        }
        post("social/playlists/{id}/comments") { call ->
            val p = find(call)
            call.json(comment(call, p, null, null), 201)
        }
        post("social/playlists/{id}/comments/{commentId}/replies") { call ->
            val p = find(call)
            val parent = p.comments.firstOrNull { it.id == call.param("commentId") } ?: throw HttpError(404, "no such comment")
            call.json(comment(call, p, parent.id, parent.postId), 201)
        }
        put("social/playlists/{id}/comments/{commentId}/rating") { call ->
            val p = find(call)
            val c = p.comments.firstOrNull { it.id == call.param("commentId") } ?: throw HttpError(404, "no such comment")
            c.ratings[call.user.id] = call.json.get("rating")?.asInt?.takeIf { it in 1..5 } ?: throw HttpError(422, "rating is 1 to 5")
            call.json(mapOf("averageRating" to c.ratings.values.average(), "ratingCount" to c.ratings.size, "myRating" to c.ratings[call.user.id]))
        }
        fun postOf(call: Call, p: UserPlaylist): String =
            p.creatorPosts.firstOrNull { it["id"] == call.param("postId") }?.get("id") as String? ?: throw HttpError(404, "no such post")
        post("social/playlists/{id}/creator-posts/{postId}/comments") { call ->
            val p = find(call)
            call.json(comment(call, p, null, postOf(call, p)), 201)
        }
        put("social/playlists/{id}/creator-posts/{postId}/reaction") { call ->
            val p = find(call)
            val postId = postOf(call, p)
            val reactions = p.postReactions.getOrPut(postId) { ConcurrentHashMap() }
            reaction(call)?.let { reactions[call.user.id] = it } ?: reactions.remove(call.user.id)
            call.json(postEngagement(p, postId, call.user.id))
        }
        delete("social/playlists/{id}/items/{titleUid}") { call ->
            val p = find(call)
            if (p.ownerId != call.user.id) throw HttpError(403, "only the owner edits the playlist")
            if (!p.items.containsKey(call.param("titleUid"))) throw HttpError(404, "not in playlist")
            p.items.remove(call.param("titleUid"))
            call.ok()
        }
    }
}

/** The service's privacy policy (privacy-policy): schema 1, the seven sections the app expects, in order. */
private val PRIVACY_POLICY = mapOf(
    "schemaVersion" to 1, "revision" to 3, "title" to "سیاست حفظ حریم خصوصی",
    "introduction" to "این سند توضیح می‌دهد چه داده‌هایی از شما گرفته می‌شود، چگونه به کار می‌رود و چه اختیاری بر آن دارید.",
    "effectiveDate" to "1404/01/01", "updatedAt" to "1404/06/01",
    "sections" to listOf(
        "collection" to ("داده‌هایی که گردآوری می‌کنیم" to listOf("paragraph" to "اطلاعات حساب، تاریخچهٔ تماشا و تنظیمات شما ذخیره می‌شود.", "bullet" to "نام، ایمیل یا شمارهٔ موبایل", "bullet" to "عنوان‌های دیده‌شده و میزان پیشرفت")),
        "usage" to ("کاربرد داده‌ها" to listOf("paragraph" to "داده‌ها برای پخش، پیشنهاد عنوان و پشتیبانی به کار می‌روند.")),
        "sharing" to ("اشتراک‌گذاری" to listOf("paragraph" to "داده‌های شما به شخص ثالث فروخته نمی‌شود.")),
        "security" to ("امنیت" to listOf("paragraph" to "ارتباط با سرور رمزنگاری می‌شود و گذرواژه‌ها به صورت درهم ذخیره می‌شوند.")),
        "rights" to ("حقوق شما" to listOf("numbered" to "دریافت رونوشت داده‌ها", "numbered" to "اصلاح اطلاعات حساب", "numbered" to "حذف دائمی حساب")),
        "cookies" to ("کوکی‌ها" to listOf("paragraph" to "اپ برای نگه‌داشتن نشست ورود از شناسهٔ نشست استفاده می‌کند.")),
        "changes" to ("تغییرات این سند" to listOf("paragraph" to "هر تغییر با شمارهٔ بازبینی تازه در همین صفحه منتشر می‌شود.")),
    ).map { (key, section) ->
        mapOf("key" to key, "title" to section.first, "subtitle" to "",
            "blocks" to section.second.map { (type, text) -> mapOf("type" to type, "text" to text) })
    },
)
