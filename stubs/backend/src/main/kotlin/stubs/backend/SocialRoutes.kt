/*
 * Stub backend (stand-in for the app's backend): the social area, written from PeopleDiscoveryApi
 * and the social domain models. The social graph is kept in Store.social: each user's social
 * settings (profile/social), follows with their approval state, chat requests and direct chats,
 * public groups with live sessions, public watch sessions with their watch requests, reviews with
 * likes and the activity log; its public playlists are the profile area's public ones. People,
 * feeds and counts are computed from that state for the signed-in user; nothing is answered from
 * fixed data. The chat area serves the groups' messages and the cancelling of chat requests over
 * this same state, and the details area the replies to reviews, which are its movie comments.
 */
package stubs.backend

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class SocialFollow(val uid: String, val followerId: String, val followeeId: String, @Volatile var status: String)
class SocialChatRequest(val uid: String, val fromId: String, val toId: String, @Volatile var status: String)
class SocialLive(val sessionUid: String, val titleId: String, val startedAt: Long, @Volatile var playbackStatus: String = "playing")
class SocialGroup(val uid: String, val name: String, val description: String, val titleIds: List<String>) {
    val members: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
    @Volatile var live: SocialLive? = null
}
class SocialWatchSession(val uid: String, val hostId: String, val titleId: String, val contentType: String, val startedAt: Long) {
    @Volatile var positionMs = 0L
    @Volatile var playbackState = "playing"
    @Volatile var sequence = 0L
    @Volatile var closed = false
}
class SocialWatchRequest(val uid: String, val sessionUid: String, val requesterId: String, @Volatile var status: String)
class SocialReview(val uid: String, val authorId: String, val titleId: String, val body: String, val createdAt: Long) {
    val likers: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
}
/** An activity; a review's REVIEW_CREATED shares the review's likers, so both calls like one review. */
class SocialActivity(
    val uid: String, val type: String, val actorId: String, val body: String?,
    val context: Map<String, Any?>, val occurredAt: Long,
    val likers: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet()),
)

/** The social state of one stub backend. */
class SocialState(private val store: Store) {
    val settings = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val follows = CopyOnWriteArrayList<SocialFollow>()
    val chatRequests = CopyOnWriteArrayList<SocialChatRequest>()
    /** Direct chat uid per unordered pair of user ids ("a|b", sorted). */
    val directChats = ConcurrentHashMap<String, String>()
    val groups = CopyOnWriteArrayList<SocialGroup>()
    val sessions = ConcurrentHashMap<String, SocialWatchSession>()
    val watchRequests = ConcurrentHashMap<String, SocialWatchRequest>()
    val reviews = ConcurrentHashMap<String, SocialReview>()
    /** The public playlists, kept with every user playlist in the profile area's one store. */
    val playlists get() = store.profileArea.playlists.filter { it.visibility == "PUBLIC" }
    val activities = CopyOnWriteArrayList<SocialActivity>()
    /** The time of each user's last presence heartbeat; and the in-app notifications read, as "userId|uid". */
    val presence = ConcurrentHashMap<String, Long>()
    val readNotifications: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun settingsOf(userId: String): MutableMap<String, Any?> =
        settings.getOrPut(userId) { Collections.synchronizedMap(LinkedHashMap()) }

    fun flag(userId: String, name: String): Boolean = settingsOf(userId)[name] == true

    fun setting(userId: String, name: String, default: String): String = settingsOf(userId)[name] as? String ?: default

    /**
     * A review of a title, logged as a REVIEW_CREATED activity of its author. A review that is a
     * movie comment of the details area keeps that comment's id, so replies to it reach the comment.
     */
    fun addReview(authorId: String, titleId: String, body: String, uid: String? = null): SocialReview {
        val review = SocialReview(uid ?: "r-${store.nextId()}", authorId, titleId, body, System.currentTimeMillis())
        reviews[review.uid] = review
        log("REVIEW_CREATED", authorId, body, mapOf("type" to "MOVIE", "titleUid" to titleId, "commentUid" to review.uid), review.likers)
        return review
    }

    /** A public group whose watch history holds these catalogue titles. */
    fun addGroup(name: String, description: String, titleIds: List<String>, memberIds: List<String> = emptyList()): SocialGroup =
        SocialGroup("g-${store.nextId()}", name, description, titleIds).also { it.members += memberIds; groups += it }

    /** Starts a live session of a title in a group. */
    fun startLive(group: SocialGroup, titleId: String): SocialLive =
        SocialLive("l-${store.nextId()}", titleId, System.currentTimeMillis()).also { group.live = it }

    /** A public playlist of catalogue titles, kept in the profile area's store and published. */
    fun addPlaylist(ownerId: String, title: String, titleIds: List<String>): UserPlaylist {
        val playlist = UserPlaylist(store.nextId(), ownerId, System.currentTimeMillis())
        playlist.name = title
        playlist.visibility = "PUBLIC"
        titleIds.forEach { playlist.items[it] = null }
        store.profileArea.playlists += playlist
        published(playlist)
        return playlist
    }

    /** A playlist made public, logged as PLAYLIST_PUBLISHED. */
    fun published(playlist: UserPlaylist) =
        log("PLAYLIST_PUBLISHED", playlist.ownerId, null, mapOf("type" to "PLAYLIST", "playlistUid" to playlist.id, "title" to playlist.name))

    /** Logs an activity; it changes the activity feeds of the actor and their followers. */
    fun log(type: String, actorId: String, body: String?, context: Map<String, Any?>,
            likers: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())): SocialActivity =
        SocialActivity("a-${store.nextId()}", type, actorId, body, context, System.currentTimeMillis(), likers).also { activity ->
            activities += activity
            (follows.filter { it.followeeId == actorId && it.status == "ACCEPTED" }.map { it.followerId } + actorId).forEach(::activityChanged)
        }

    /**
     * Tells the user's feed sockets that whom they follow, their watch pairings or their groups
     * changed: on their feeds channel (the app reads it as "following"), and their activity with it.
     */
    fun feedsChanged(userId: String) {
        store.publish("feeds:$userId", mapOf("event" to "feed.changed"), userId)
        activityChanged(userId)
    }

    /** Tells the user's feed sockets that their activity feeds changed: the access-policy channel, read as "public". */
    fun activityChanged(userId: String) = store.publish("private:v1:access-policy", mapOf("event" to "feed.changed"), userId)

    fun follow(followerId: String, followeeId: String): SocialFollow? =
        follows.firstOrNull { it.followerId == followerId && it.followeeId == followeeId }

    fun accepted(followerId: String, followeeId: String) = follow(followerId, followeeId)?.status == "ACCEPTED"

    fun chatRequestBetween(a: String, b: String): SocialChatRequest? =
        chatRequests.firstOrNull { (it.fromId == a && it.toId == b) || (it.fromId == b && it.toId == a) }

    fun pairKey(a: String, b: String) = listOf(a, b).sorted().joinToString("|")

    fun activeSessionOf(userId: String): SocialWatchSession? =
        sessions.values.firstOrNull { it.hostId == userId && !it.closed }
}

private val socialStates: MutableMap<Store, SocialState> = Collections.synchronizedMap(WeakHashMap())

/** The social state kept for this store. */
val Store.social: SocialState get() = socialStates.getOrPut(this) { SocialState(this) }

/** Activities that are the actor's own comment, which the actor may delete. */
private val ACTIVITY_COMMENT_TYPES = setOf(
    "REVIEW_CREATED", "REVIEW_REPLY_CREATED", "PLAYLIST_COMMENT_CREATED", "PLAYLIST_COMMENT_REPLY", "PLAYLIST_CREATOR_POST_COMMENT",
)

fun Router.peopleRoutes(store: Store) {
    val social = store.social
    val catalog = store.catalog

    fun user(id: String): User = store.users[id] ?: throw HttpError(404, "no such user")
    fun name(u: User) = social.settingsOf(u.id)["publicDisplayName"] as? String ?: u.name
    fun pagination(page: Int, size: Int, total: Int) =
        mapOf("page" to page, "pageSize" to size, "totalItems" to total, "hasMore" to (page * size < total))
    fun paged(items: List<Any?>, call: Call, defaultSize: Int = 20): Map<String, Any?> {
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        val size = call.queryInt("pageSize", defaultSize).coerceIn(1, 100)
        return mapOf("data" to items.page(page, size), "pagination" to pagination(page, size, items.size))
    }
    fun titleDto(id: String): Map<String, Any?> {
        val t = catalog.title(id)
        return mapOf("publicUid" to t.id, "title" to (t.persianTitle ?: t.title), "contentType" to if (t.seasons != null) "series" else "movie",
            "posterUrl" to catalog.posterUrl(t.id), "releaseYear" to t.releaseYear, "originalTitle" to t.title)
    }
    fun followers(userId: String) = social.follows.filter { it.followeeId == userId && it.status == "ACCEPTED" }.map { it.followerId }
    fun following(userId: String) = social.follows.filter { it.followerId == userId && it.status == "ACCEPTED" }.map { it.followeeId }
    /** Present in the app: a heartbeat in the last minute (the app sends one every 20 s). */
    fun isOnline(userId: String) = (social.presence[userId] ?: 0L) > System.currentTimeMillis() - 60_000
    /** The genre uids a people filter names (genres[0], genres[1], ...). */
    fun genres(call: Call) = generateSequence(0) { it + 1 }.map { call.query("genres[$it]") }.takeWhile { it != null }.filterNotNull().toList()
    /** Whether the user reviewed a title of one of these genres; any user passes when none is named. */
    fun likesGenres(userId: String, genres: List<String>) =
        genres.isEmpty() || social.reviews.values.any { it.authorId == userId && catalog.title(it.titleId).genres.any(genres::contains) }
    fun access(viewer: String, target: String) =
        if (viewer == target || social.setting(target, "profileVisibility", "PRIVATE") == "PUBLIC" || social.accepted(viewer, target)) "FULL" else "LOCKED"
    fun card(viewer: String, u: User, reason: String? = null): Map<String, Any?> = mapOf(
        "userUid" to u.id, "displayName" to name(u), "avatarUrl" to (u.avatarUrl ?: ""), "username" to u.username,
        "profileVisibility" to social.setting(u.id, "profileVisibility", "PRIVATE"),
        "followPolicy" to social.setting(u.id, "followPolicy", "ENABLED"),
        "access" to access(viewer, u.id), "followStatus" to social.follow(viewer, u.id)?.status,
        "reasonLabel" to (reason ?: ""), "representativeTitles" to emptyList<Any>(), "isOnline" to isOnline(u.id),
        "canFollow" to (viewer != u.id && social.setting(u.id, "followPolicy", "ENABLED") != "DISABLED"),
        "commonFollowingCount" to following(viewer).intersect(following(u.id).toSet()).size,
        "commonFollowersCount" to followers(viewer).intersect(followers(u.id).toSet()).size,
    )
    /** Other users who chose to be discoverable. */
    fun discoverable(viewer: String) = store.users.values.filter { it.id != viewer && social.flag(it.id, "discoverable") }
        .sortedBy { it.id }

    // Social profile settings of the signed-in user.
    fun settingsDto(u: User): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
        put("publicDisplayName", u.name); put("communicationMode", "either"); put("profileVisibility", "PRIVATE")
        put("followPolicy", "ENABLED"); put("activityVisibility", "FOLLOWERS"); put("showInWatchTogether", true)
        putAll(social.settingsOf(u.id)); put("userUid", u.id); put("username", u.username)
    }
    get("profile/social") { call -> call.json(settingsDto(call.user)) }
    patch("profile/social") { call ->
        val posted = call.json.entrySet().associate { (key, value) ->
            key to if (value.isJsonNull) null else if (value.isJsonPrimitive && value.asJsonPrimitive.isBoolean) value.asBoolean else value.asString
        }
        social.settingsOf(call.user.id).putAll(posted - setOf("userUid", "username"))
        (posted["username"] as? String)?.let { call.user.username = it }
        social.settingsOf(call.user.id)["hasCompletedSocialProfile"] = true
        call.json(settingsDto(call.user))
    }

    // People.
    get("social/people/similar") { call ->
        val me = call.user.id
        val people = discoverable(me).filter { social.follow(me, it.id) == null }
            .sortedByDescending { following(me).intersect(following(it.id).toSet()).size }
        call.json(paged(people.map { card(me, it, "سلیقه سینمایی مشابه") }, call))
    }
    get("social/people/trending") { call ->
        val me = call.user.id
        val online = call.query("online") == "1"
        val people = discoverable(me).filter { (!online || isOnline(it.id)) && likesGenres(it.id, genres(call)) }.sortedByDescending { followers(it.id).size }
        call.json(paged(people.map { card(me, it, "پرطرفدار") }, call))
    }
    get("social/people/broad") { call ->
        val me = call.user.id
        call.json(paged(discoverable(me).map { card(me, it) }, call))
    }
    get("social/people/search") { call ->
        val me = call.user.id
        val q = call.query("q")?.trim()?.lowercase().orEmpty()
        val people = if (q.isEmpty()) emptyList() else discoverable(me).filter {
            !social.flag(it.id, "hideFromSearch") && (name(it).lowercase().contains(q) || it.username?.lowercase()?.contains(q) == true)
        }
        call.json(paged(people.map { card(me, it) }, call))
    }
    get("social/people/filter-options") { call ->
        call.json(mapOf("genres" to catalog.genres.map { mapOf("uid" to it.id, "label" to (it.persianTitle ?: it.name ?: it.originalTitle ?: it.id)) }))
    }

    // Follows.
    post("social/profiles/{uid}/follow") { call ->
        val me = call.user.id
        val target = user(call.param("uid"))
        if (target.id == me) throw HttpError(422, "cannot follow yourself")
        if (social.setting(target.id, "followPolicy", "ENABLED") == "DISABLED") throw HttpError(403, "follows are closed")
        val existing = social.follow(me, target.id)
        val follow = existing ?: SocialFollow("f-${store.nextId()}", me, target.id,
            if (social.flag(target.id, "followWithoutApproval")) "ACCEPTED" else "PENDING").also { social.follows += it }
        social.feedsChanged(me)
        call.json(mapOf("followUid" to follow.uid, "status" to follow.status))
    }
    delete("social/profiles/{uid}/follow") { call ->
        social.follows.removeAll { it.followerId == call.user.id && it.followeeId == call.param("uid") }
        social.feedsChanged(call.user.id)
        call.json(mapOf("status" to "NONE"))
    }
    delete("social/profiles/{uid}/followers") { call ->
        social.follows.removeAll { it.followerId == call.param("uid") && it.followeeId == call.user.id }
        social.feedsChanged(call.param("uid"))
        call.json(mapOf("status" to "NONE"))
    }
    get("social/follow-requests") { call ->
        val items = social.follows.filter { it.followeeId == call.user.id && it.status == "PENDING" }.map {
            val follower = user(it.followerId)
            mapOf("followRequestUid" to it.uid, "userUid" to follower.id, "displayName" to name(follower), "avatarUrl" to (follower.avatarUrl ?: ""))
        }
        call.json(paged(items, call))
    }
    fun pendingRequest(call: Call): SocialFollow = social.follows.firstOrNull {
        it.uid == call.param("uid") && it.followeeId == call.user.id && it.status == "PENDING"
    } ?: throw HttpError(404, "no such follow request")
    post("social/follow-requests/{uid}/accept") { call ->
        val follow = pendingRequest(call).apply { status = "ACCEPTED" }
        social.feedsChanged(follow.followerId)
        call.json(mapOf("followUid" to follow.uid, "status" to follow.status))
    }
    post("social/follow-requests/{uid}/reject") { call ->
        val follow = pendingRequest(call)
        social.follows.remove(follow)
        call.json(mapOf("followUid" to follow.uid, "status" to "REJECTED"))
    }

    // Chat requests and direct chats.
    post("social/profiles/{uid}/chat-requests") { call ->
        // A member with no username has no social identity yet: refused as the app reads it.
        if (call.user.username.isNullOrBlank()) return@post call.json(mapOf("error" to mapOf("code" to "social_profile_required")), 403)
        val me = call.user.id
        val target = user(call.param("uid"))
        if (target.id == me) throw HttpError(422, "cannot request yourself")
        val existing = social.chatRequestBetween(me, target.id)
        val request = when {
            existing == null -> {
                if (!social.flag(target.id, "chatRequestsAllowed")) throw HttpError(403, "chat requests are closed")
                SocialChatRequest("c-${store.nextId()}", me, target.id, "pending").also { social.chatRequests += it }
            }
            // A request the other side already sent is accepted by asking back.
            existing.toId == me && existing.status == "pending" -> existing.apply { status = "accepted" }
            else -> existing
        }
        store.publish("chats:${target.id}", mapOf("event" to "friend_request.changed"), target.id)
        call.json(mapOf("chatRequestUid" to request.uid, "status" to request.status))
    }
    fun canChat(a: String, b: String) =
        social.chatRequestBetween(a, b)?.status == "accepted" || (social.accepted(a, b) && social.accepted(b, a))
    fun directChat(a: String, b: String): String = social.directChats.getOrPut(social.pairKey(a, b)) { "dm-${store.nextId()}" }
    post("chats/direct/{uid}") { call ->
        val other = user(call.param("uid")).id
        if (!canChat(call.user.id, other)) throw HttpError(403, "no accepted chat request")
        call.json(mapOf("publicUid" to directChat(call.user.id, other)))
    }

    // Profiles.
    fun reviewSummary(r: SocialReview) = mapOf("reviewUid" to r.uid, "titleUid" to r.titleId,
        "title" to titleDto(r.titleId)["title"], "body" to r.body, "likesCount" to r.likers.size)
    fun playlistDto(viewer: String, p: UserPlaylist): Map<String, Any?> {
        val owner = store.users[p.ownerId]
        return mapOf("playlistUid" to p.id, "title" to p.name, "visibility" to "PUBLIC", "ownerUserUid" to p.ownerId,
            "ownerDisplayName" to owner?.let(::name), "ownerAvatarUrl" to owner?.avatarUrl, "itemCount" to p.items.size,
            "ownerProfileIsPublic" to (social.setting(p.ownerId, "profileVisibility", "PRIVATE") == "PUBLIC"),
            "posterPreviews" to p.items.keys.take(4).map { mapOf("titleUid" to it, "posterUrl" to catalog.posterUrl(it)) },
            "ownerUsername" to owner?.username)
    }
    fun watchedIds(userId: String): List<String> =
        (social.sessions.values.filter { it.hostId == userId }.sortedByDescending { it.startedAt }.map { it.titleId } +
            catalog.titles.filter { store.interaction(userId, it.id)["videoTime"] != null }.map { it.id }).distinct()
    fun requireAccess(viewer: String, target: String) {
        if (access(viewer, target) != "FULL") throw HttpError(403, "this profile is private")
    }
    get("social/profiles/{uid}") { call ->
        val me = call.user.id
        val u = user(call.param("uid"))
        val request = social.chatRequestBetween(me, u.id)
        val full = access(me, u.id) == "FULL"
        val reviews = if (full) social.reviews.values.filter { it.authorId == u.id } else emptyList()
        val playlists = if (full) social.playlists.filter { it.ownerId == u.id } else emptyList()
        val chatOk = canChat(me, u.id)
        call.json(card(me, u) + mapOf(
            "bio" to if (social.flag(u.id, "showPublicBio")) social.settingsOf(u.id)["bio"] else null,
            "conversationLanguage" to social.settingsOf(u.id)["conversationLanguage"],
            "communicationMode" to social.setting(u.id, "communicationMode", "either"),
            "followersCount" to followers(u.id).size, "followingCount" to following(u.id).size,
            "chatRequestStatus" to request?.status,
            "canChatRequest" to (u.id != me && request == null && social.flag(u.id, "chatRequestsAllowed")),
            "canStartDirectChat" to (u.id != me && chatOk),
            "directChatUid" to social.directChats[social.pairKey(me, u.id)],
            "chatRequestIsOutgoing" to (request?.fromId == me && request.status == "pending"),
            "chatRequestIsIncoming" to (request?.toId == me && request.status == "pending"),
            "recentlyWatched" to if (full) watchedIds(u.id).map { id ->
                titleDto(id).let { mapOf("titlePublicUid" to id, "contentType" to it["contentType"], "title" to it["title"], "posterUrl" to it["posterUrl"]) }
            } else emptyList<Any>(),
            "reviews" to mapOf("total" to reviews.size, "preview" to reviews.take(3).map(::reviewSummary), "hasMore" to (reviews.size > 3)),
            "playlists" to mapOf("total" to playlists.size, "preview" to playlists.take(3).map { playlistDto(me, it) }, "hasMore" to (playlists.size > 3)),
            "likesCount" to reviews.sumOf { it.likers.size },
        ))
    }
    get("social/profiles/{uid}/cinematic/watch-history") { call ->
        val u = user(call.param("uid")).id
        requireAccess(call.user.id, u)
        call.json(paged(watchedIds(u).map { id ->
            titleDto(id).let { mapOf("titlePublicUid" to id, "contentType" to it["contentType"], "title" to it["title"], "posterUrl" to it["posterUrl"]) }
        }, call))
    }
    fun interactions(userId: String, key: String) = catalog.titles.mapNotNull { t ->
        store.interaction(userId, t.id)[key]?.let { value ->
            mapOf("titleUid" to t.id, "title" to (t.persianTitle ?: t.title), "posterUrl" to catalog.posterUrl(t.id),
                "rating" to (value as? Number)?.toInt(), "score" to value.toString(), "year" to t.releaseYear, "imdbRating" to t.imdbRating)
        }
    }
    get("social/profiles/{uid}/cinematic/ratings") { call ->
        val u = user(call.param("uid")).id
        requireAccess(call.user.id, u)
        call.json(paged(interactions(u, "score"), call))
    }
    get("social/profiles/{uid}/cinematic/reactions") { call ->
        val u = user(call.param("uid")).id
        requireAccess(call.user.id, u)
        call.json(paged(interactions(u, "reaction"), call))
    }
    get("social/profiles/{uid}/cinematic/groups") { call ->
        val u = user(call.param("uid")).id
        requireAccess(call.user.id, u)
        call.json(paged(social.groups.filter { u in it.members }.map { mapOf("groupUid" to it.uid, "name" to it.name, "description" to it.description) }, call))
    }
    get("social/profiles/{uid}/reviews") { call ->
        val u = user(call.param("uid")).id
        requireAccess(call.user.id, u)
        call.json(paged(social.reviews.values.filter { it.authorId == u }.sortedByDescending { it.createdAt }.map(::reviewSummary), call))
    }
    // Every playlist here is public (playlistDto), so a locked profile still lists them, as the chat info page reads them.
    get("social/profiles/{uid}/playlists") { call ->
        val u = user(call.param("uid")).id
        call.json(paged(social.playlists.filter { it.ownerId == u }.map { playlistDto(call.user.id, it) }, call))
    }
    get("social/profiles/{uid}/{direction}") { call ->
        val me = call.user.id
        val u = user(call.param("uid")).id
        requireAccess(me, u)
        val ids = when (call.param("direction")) {
            "followers" -> followers(u)
            "following" -> following(u)
            else -> throw HttpError(404, "not found")
        }
        call.json(paged(ids.mapNotNull(store.users::get).map { card(me, it) }, call))
    }

    // Public playlists and reviews.
    get("social/playlists/public") { call ->
        call.json(paged(social.playlists.reversed().map { playlistDto(call.user.id, it) }, call))
    }
    fun feedItem(viewer: String, r: SocialReview): Map<String, Any?> {
        val title = titleDto(r.titleId)
        return mapOf("reviewUid" to r.uid, "kind" to "MOVIE_COMMENT", "body" to r.body, "author" to card(viewer, user(r.authorId)),
            "context" to mapOf("type" to "MOVIE", "label" to "نقد سینمایی", "titleUid" to r.titleId, "title" to title["title"],
                "commentUid" to r.uid, "likesCount" to r.likers.size,
                "posters" to listOf(mapOf("titleUid" to r.titleId, "title" to title["title"], "posterUrl" to title["posterUrl"]))),
            "createdAt" to java.time.Instant.ofEpochMilli(r.createdAt).toString())
    }
    /** Reviews by authors with a public profile, or that the viewer follows or wrote. */
    fun visibleReview(viewer: String, r: SocialReview) = access(viewer, r.authorId) == "FULL"
    get("social/reviews/feed") { call ->
        val me = call.user.id
        call.json(paged(social.reviews.values.filter { visibleReview(me, it) }.sortedByDescending { it.createdAt }.map { feedItem(me, it) }, call))
    }
    fun review(call: Call): SocialReview =
        social.reviews[call.param("uid")]?.takeIf { visibleReview(call.user.id, it) } ?: throw HttpError(404, "no such review")
    get("social/reviews/{uid}") { call ->
        val r = review(call)
        call.json(mapOf("reviewUid" to r.uid, "body" to r.body, "publishedAt" to java.time.Instant.ofEpochMilli(r.createdAt).toString(),
            "likesCount" to r.likers.size, "author" to card(call.user.id, user(r.authorId))))
    }
    get("social/reviews/{uid}/likes") { call ->
        val me = call.user.id
        // Only likers with a public profile are listed; the count above holds them all.
        val likers = review(call).likers.mapNotNull(store.users::get).filter { social.setting(it.id, "profileVisibility", "PRIVATE") == "PUBLIC" }
        call.json(paged(likers.map { card(me, it) }, call))
    }

    // Activity.
    fun activityDto(viewer: String, a: SocialActivity): Map<String, Any?> = mapOf(
        "activityUid" to a.uid, "type" to a.type, "actor" to card(viewer, user(a.actorId)), "body" to a.body,
        "subjectUid" to (a.context["commentUid"] ?: a.context["playlistUid"] ?: a.context["titleUid"]),
        "subjectType" to when { a.type.startsWith("REVIEW") -> "review"; a.type.startsWith("PLAYLIST") -> "playlist"; else -> "title" },
        "context" to LinkedHashMap(a.context).apply {
            putIfAbsent("type", "MOVIE")
            put("label", a.type)
            putIfAbsent("title", (a.context["titleUid"] as? String)?.let { titleDto(it)["title"] } ?: "")
        },
        "occurredAt" to java.time.Instant.ofEpochMilli(a.occurredAt).toString(),
        "activityReaction" to mapOf("liked" to (viewer in a.likers), "likesCount" to a.likers.size),
    )
    get("social/activity/discovery") { call ->
        val me = call.user.id
        val scope = call.query("scope") ?: "public"
        val actor = call.query("actorUid")
        val items = social.activities.reversed().filter { a ->
            (actor == null || a.actorId == actor) && when (scope) {
                "following" -> social.accepted(me, a.actorId)
                "editorial" -> a.type.startsWith("PLAYLIST")
                else -> (a.actorId == me || social.setting(a.actorId, "profileVisibility", "PRIVATE") == "PUBLIC") && likesGenres(a.actorId, genres(call))
            }
        }
        call.json(paged(items.map { activityDto(me, it) }, call))
    }
    fun activity(call: Call) = social.activities.firstOrNull { it.uid == call.param("uid") } ?: throw HttpError(404, "no such activity")
    put("social/activity/discovery/{uid}/reaction") { call ->
        val a = activity(call)
        if (call.json.get("liked")?.asBoolean == true) a.likers += call.user.id else a.likers -= call.user.id
        call.json(mapOf("liked" to (call.user.id in a.likers), "likesCount" to a.likers.size))
    }
    delete("social/activity/discovery/{uid}/comment") { call ->
        val a = activity(call)
        if (a.actorId != call.user.id || a.type !in ACTIVITY_COMMENT_TYPES) throw HttpError(403, "not your comment")
        social.activities.remove(a)
        if (a.type == "REVIEW_CREATED") social.reviews.remove(a.context["commentUid"])
        call.ok()
    }
    // Groups and live sessions.
    fun liveDto(viewer: String, g: SocialGroup): Map<String, Any?>? = g.live?.let { live ->
        val elapsed = if (live.playbackStatus == "playing") System.currentTimeMillis() - live.startedAt else 0L
        mapOf("sessionPublicUid" to live.sessionUid, "groupPublicUid" to g.uid, "title" to titleDto(live.titleId),
            "authoritativePositionMs" to elapsed, "durationMs" to catalog.title(live.titleId).runtimeMinutes * 60_000L,
            "playbackStatus" to live.playbackStatus, "viewerCount" to g.members.size, "startedAt" to live.startedAt,
            "isMember" to (viewer in g.members), "mayChat" to (viewer in g.members), "mayReadChat" to true, "joinable" to true)
    }
    fun groupDto(viewer: String, g: SocialGroup) = mapOf(
        "publicUid" to g.uid, "name" to g.name, "imageUrl" to "", "publicDescription" to g.description, "memberCount" to g.members.size,
        "membershipState" to if (viewer in g.members) "member" else "none", "isActive" to (g.live != null),
        "watchedTitleCount" to g.titleIds.size, "watchHistory" to g.titleIds.map(::titleDto), "toWatchCount" to 0, "toWatch" to emptyList<Any>(),
        "recommendationLabel" to "پیشنهادشده بر اساس سلیقه و فعالیت گروه",
        "liveSession" to liveDto(viewer, g), "groupPublicUid" to g.uid, "chatPublicUid" to g.uid,
    )
    get("social/groups/trending") { call ->
        call.json(mapOf("data" to social.groups.sortedByDescending { it.members.size }.map { groupDto(call.user.id, it) }))
    }
    get("chat/discovery/groups") { call ->
        // Groups the viewer has not joined come first; joined ones stay listed with their membership.
        call.json(mapOf("data" to social.groups.sortedBy { call.user.id in it.members }.map { groupDto(call.user.id, it) }))
    }
    get("chat/discovery/live-groups") { call ->
        call.json(mapOf("data" to social.groups.filter { it.live != null }.map { groupDto(call.user.id, it) }))
    }
    fun group(uid: String) = social.groups.firstOrNull { it.uid == uid } ?: throw HttpError(404, "no such group")
    post("chat/discovery/groups/{uid}/join") { call ->
        group(call.param("uid")).members += call.user.id
        social.feedsChanged(call.user.id)
        call.ok()
    }
    post("presence/heartbeat") { call -> social.presence[call.user.id] = System.currentTimeMillis(); call.ok() }
    delete("presence") { call -> social.presence.remove(call.user.id); call.ok() }

    // In-app notifications, unread only: the chat requests sent to the user, and the invitations to watch in a
    // chat that hosts gave by accepting the user's watch requests.
    get("in-app-notifications") { call ->
        val me = call.user.id
        val requests = social.chatRequests.filter { it.toId == me && it.status == "pending" }.map {
            mapOf("publicUid" to "n-${it.uid}", "type" to "chat_request", "title" to "${name(user(it.fromId))} درخواست گفتگو داده است",
                "body" to "", "actorAvatarUrl" to "", "actorUserUid" to it.fromId, "actorDisplayName" to name(user(it.fromId)))
        }
        val invitations = social.watchRequests.values.filter { it.requesterId == me && it.status == "accepted" }.mapNotNull { request ->
            val s = social.sessions[request.sessionUid]?.takeIf { !it.closed } ?: return@mapNotNull null
            mapOf("publicUid" to "n-${request.uid}", "type" to "watch_invitation", "title" to "${name(user(s.hostId))} شما را به تماشا دعوت کرد",
                "body" to titleDto(s.titleId)["title"], "chatPublicUid" to directChat(s.hostId, me), "sessionPublicUid" to s.uid,
                "actorAvatarUrl" to "", "actorUserUid" to s.hostId, "actorDisplayName" to name(user(s.hostId)))
        }
        call.json(mapOf("data" to (requests + invitations).filter { "$me|${it["publicUid"]}" !in social.readNotifications }))
    }
    post("in-app-notifications/{uid}/read") { call -> social.readNotifications += "${call.user.id}|${call.param("uid")}"; call.ok() }

    // Public watch sessions and watch requests.
    fun sessionDto(s: SocialWatchSession) = mapOf(
        "publicUid" to s.uid, "sessionType" to "public", "titlePublicUid" to s.titleId, "contentType" to s.contentType,
        "authoritativePositionMs" to s.positionMs, "playbackState" to s.playbackState, "state" to if (s.closed) "closed" else "active",
        "sequence" to s.sequence, "hasStartedPlayback" to true,
        "activeParticipantCount" to 1 + social.watchRequests.values.count { it.sessionUid == s.uid && it.status == "accepted" },
        "activeChatCount" to social.watchRequests.values.count { it.sessionUid == s.uid && it.status == "accepted" },
        "startedAt" to s.startedAt,
    )
    fun session(uid: String) = social.sessions[uid]?.takeIf { !it.closed } ?: throw HttpError(404, "no such session")
    fun hosted(call: Call) = session(call.param("uid")).also { if (it.hostId != call.user.id) throw HttpError(403, "not your session") }
    /** A listing opened or closed: the other members' feed sockets hear it, and their watchers panes reload. */
    fun listingChanged(hostId: String) = store.users.keys.filter { it != hostId }.forEach(social::activityChanged)
    post("public-watch-sessions") { call ->
        val me = call.user.id
        val titleId = call.json.get("titlePublicUid")?.asString ?: throw HttpError(422, "titlePublicUid is required")
        catalog.title(titleId)
        social.activeSessionOf(me)?.closed = true
        val s = SocialWatchSession("ws-${store.nextId()}", me, titleId, call.json.get("contentType")?.asString ?: "movie", System.currentTimeMillis())
        s.positionMs = call.json.get("positionMs")?.asLong ?: 0L
        s.playbackState = call.json.get("playbackState")?.asString ?: "playing"
        social.sessions[s.uid] = s
        listingChanged(me)
        call.json(sessionDto(s), 201)
    }
    get("public-watch-sessions/{uid}") { call ->
        val uid = call.param("uid")
        val s = if (uid == "self") social.activeSessionOf(call.user.id) ?: throw HttpError(404, "no session") else session(uid)
        call.json(sessionDto(s))
    }
    post("public-watch-sessions/{uid}/heartbeat") { call ->
        val s = hosted(call)
        s.positionMs = call.json.get("positionMs")?.asLong ?: s.positionMs
        s.playbackState = call.json.get("playbackState")?.asString ?: s.playbackState
        s.sequence = maxOf(s.sequence, call.json.get("sequence")?.asLong ?: s.sequence)
        call.json(sessionDto(s))
    }
    delete("public-watch-sessions/{uid}") { call ->
        hosted(call).closed = true
        listingChanged(call.user.id)
        call.ok()
    }
    get("public-watch-sessions/{uid}/messages") { call ->
        session(call.param("uid"))
        call.json(mapOf("items" to emptyList<Any>(), "nextCursor" to call.queryInt("after", 0), "activeChatCount" to 0))
    }
    post("public-watch-sessions/{uid}/requests") { call ->
        val me = call.user.id
        val s = session(call.param("uid"))
        if (s.hostId == me) throw HttpError(422, "this is your own session")
        if (!social.flag(s.hostId, "allowWatchRequests")) throw HttpError(403, "watch requests are closed")
        val request = social.watchRequests.values.firstOrNull { it.sessionUid == s.uid && it.requesterId == me && it.status == "pending" }
            ?: SocialWatchRequest("wr-${store.nextId()}", s.uid, me, "pending").also { social.watchRequests[it.uid] = it }
        call.json(mapOf("publicUid" to request.uid, "sessionPublicUid" to s.uid, "status" to request.status))
    }
    get("public-watch-sessions/{uid}/requests") { call ->
        val s = hosted(call)
        call.json(mapOf("items" to social.watchRequests.values.filter { it.sessionUid == s.uid && it.status == "pending" }.map {
            val requester = user(it.requesterId)
            mapOf("publicUid" to it.uid, "sessionPublicUid" to s.uid, "status" to it.status,
                "requester" to mapOf("publicUid" to requester.id, "displayName" to name(requester), "avatarUrl" to (requester.avatarUrl ?: "")))
        }))
    }
    fun watchRequest(call: Call) = social.watchRequests[call.param("uid")] ?: throw HttpError(404, "no such watch request")
    fun decide(call: Call, status: String): SocialWatchRequest {
        val request = watchRequest(call)
        val s = session(request.sessionUid)
        if (s.hostId != call.user.id) throw HttpError(403, "not your session")
        if (request.status != "pending") throw HttpError(409, "already ${request.status}")
        request.status = status
        social.feedsChanged(s.hostId)
        social.feedsChanged(request.requesterId)
        return request
    }
    post("watch-requests/{uid}/accept") { call ->
        val request = decide(call, "accepted")
        val s = session(request.sessionUid)
        call.json(mapOf("directChatPublicUid" to directChat(s.hostId, request.requesterId), "pairedSession" to sessionDto(s)))
    }
    post("watch-requests/{uid}/reject") { call ->
        val request = decide(call, "rejected")
        call.json(mapOf("publicUid" to request.uid, "sessionPublicUid" to request.sessionUid, "status" to request.status))
    }
    post("watch-requests/{uid}/cancel") { call ->
        val request = watchRequest(call)
        if (request.requesterId != call.user.id) throw HttpError(403, "not your request")
        if (request.status == "pending") request.status = "cancelled"
        call.json(mapOf("publicUid" to request.uid, "sessionPublicUid" to request.sessionUid, "status" to request.status))
    }
    get("chat/discovery/online-watchers") { call ->
        val me = call.user.id
        val watchers = social.sessions.values.filter { !it.closed && it.hostId != me && social.settingsOf(it.hostId)["showInWatchTogether"] != false }
            .map { s ->
                val host = user(s.hostId)
                val request = social.watchRequests.values.filter { it.sessionUid == s.uid && it.requesterId == me }.maxByOrNull { it.uid.removePrefix("wr-").toLong() }
                val paired = request?.status == "accepted"
                mapOf("publicUserUid" to host.id, "displayName" to name(host), "avatarUrl" to (host.avatarUrl ?: ""),
                    "communicationMode" to social.setting(host.id, "communicationMode", "either"),
                    "conversationLanguage" to social.settingsOf(host.id)["conversationLanguage"],
                    "sessionPublicUid" to s.uid, "currentTitle" to titleDto(s.titleId), "currentTitles" to listOf(titleDto(s.titleId)),
                    "compatibilityCategory" to if (watchedIds(me).contains(s.titleId)) "same_title" else "available",
                    "hasStartedPlayback" to true, "canJoinDirectly" to false,
                    "requestState" to (request?.status?.takeIf { it == "pending" || it == "accepted" } ?: "available"),
                    "requestPublicUid" to request?.uid, "canRequest" to social.flag(host.id, "allowWatchRequests"),
                    "directChatPublicUid" to if (paired) directChat(host.id, me) else null,
                    "pairedSession" to if (paired) sessionDto(s) else null,
                    "isFollowed" to social.accepted(me, host.id))
            }
        call.json(mapOf("data" to watchers))
    }
    get("public-watch-active-chats") { call ->
        val me = call.user.id
        val chats = social.watchRequests.values.filter { it.status == "accepted" }.mapNotNull { request ->
            val s = social.sessions[request.sessionUid]?.takeIf { !it.closed } ?: return@mapNotNull null
            if (me != s.hostId && me != request.requesterId) return@mapNotNull null
            val peer = user(if (me == s.hostId) request.requesterId else s.hostId)
            mapOf("chatPublicUid" to directChat(s.hostId, request.requesterId), "sessionPublicUid" to s.uid, "title" to titleDto(s.titleId),
                "peerUserUid" to peer.id, "peerDisplayName" to name(peer), "peerAvatarUrl" to (peer.avatarUrl ?: ""),
                "isHost" to (me == s.hostId), "authoritativePositionMs" to s.positionMs)
        }
        call.json(mapOf("data" to chats))
    }
}
