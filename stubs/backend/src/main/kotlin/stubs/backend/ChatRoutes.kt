/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): the chat area,
 * from ChatApi, ChatSharingApi and their DTOs (data/chat). Chats are the direct chats of the social
 * area (Store.social.directChats, made when a chat or friend request is accepted) and its public
 * groups, plus the state kept here per chat: messages with their sequence, read marks, pins,
 * mutes, one-sided deletes, the titles added to watch, and one shared playback. Friend requests
 * are the social area's chat requests. Every change is published on the chat's channel
 * ("chat:<uid>") and on each member's list channel ("chats:<userId>"), which the app subscribes to
 * with the tokens minted by centrifugo/tokens.
 */
package stubs.backend

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okio.Buffer

class StubChatMessage(
    val uid: String, val chatUid: String, val senderId: String, val type: String, @Volatile var content: String,
    val createdAt: Long, val sequence: Long, val clientUid: String?, val replyTo: String?,
    val voiceBytes: ByteArray? = null, val voiceDurationMs: Long? = null, val waveform: List<Int> = emptyList(),
) {
    @Volatile var editedAt: Long? = null
    val hiddenFor: MutableSet<String> = Collections.synchronizedSet(HashSet())
}
class StubChatMovie(val uid: String, val titleId: String, val contentType: String, val addedBy: String, val addedAt: Long) {
    @Volatile var watchedAt: Long? = null
    @Volatile var lastPositionMs = 0L
}
class StubPlayback(val sessionUid: String, val movie: StubChatMovie, val startedBy: String) {
    @Volatile var positionMs = 0L
    @Volatile var playing = false
    @Volatile var preparing = true
    @Volatile var sequence = 1L
    @Volatile var closed = false
    @Volatile var updatedAt = System.currentTimeMillis()
}
class StubChat(val uid: String, val type: String, val groupName: String? = null) {
    val members: MutableList<String> = CopyOnWriteArrayList()
    val messages = CopyOnWriteArrayList<StubChatMessage>()
    val movies = CopyOnWriteArrayList<StubChatMovie>()
    val readUpTo = ConcurrentHashMap<String, Long>()
    val pinnedBy: MutableSet<String> = Collections.synchronizedSet(HashSet())
    val mutedBy: MutableSet<String> = Collections.synchronizedSet(HashSet())
    val hiddenFor: MutableSet<String> = Collections.synchronizedSet(HashSet())
    @Volatile var playback: StubPlayback? = null
    @Volatile var sequence = 0L
}

/** The chat state of one stub backend. */
class ChatState(private val store: Store) {
    val chats = ConcurrentHashMap<String, StubChat>()
    /** "blocker|blocked" pairs of user ids. */
    val blocks: MutableSet<String> = Collections.synchronizedSet(HashSet())
    val privacy = ConcurrentHashMap<String, MutableMap<String, Any?>>()

    fun blocked(blocker: String, blocked: String) = "$blocker|$blocked" in blocks

    fun privacyOf(userId: String): MutableMap<String, Any?> = privacy.getOrPut(userId) {
        Collections.synchronizedMap(linkedMapOf<String, Any?>("friendRequestsAllowed" to true, "directChatsWithoutRequestAllowed" to false,
            "groupInvitesAllowed" to true, "communicationMode" to "either"))
    }

    /** The chats of the social area, brought in as they appear. */
    fun sync() {
        store.social.directChats.forEach { (pair, uid) ->
            chats.getOrPut(uid) { StubChat(uid, "direct").also { it.members += pair.split("|") } }
        }
        store.social.groups.forEach { group ->
            val chat = chats.getOrPut(group.uid) { StubChat(group.uid, "group", group.name) }
            group.members.filter { it !in chat.members }.forEach { chat.members += it }
        }
    }

    /** Adds a message to a chat: the next sequence, shown again to members who deleted the chat. */
    fun post(chat: StubChat, message: (Long) -> StubChatMessage): StubChatMessage {
        val added = synchronized(chat) { message(++chat.sequence).also { chat.messages += it } }
        chat.hiddenFor.clear()
        return added
    }
}

/** The peer of a direct chat blocked the caller; the reads of a chat answer it as the app expects. */
class PeerBlocked(val blockerName: String) : HttpError(403, "blocked by the peer")

/** Answers PeerBlocked with {"error":{"code":"chat_blocked_by_peer","details":{"blockerName":..}}}. */
private fun peerBlockAware(handler: (Call) -> okhttp3.mockwebserver.MockResponse): (Call) -> okhttp3.mockwebserver.MockResponse = { call ->
    try {
        handler(call)
    } catch (e: PeerBlocked) {
        call.json(mapOf("error" to mapOf("code" to "chat_blocked_by_peer", "details" to mapOf("blockerName" to e.blockerName))), 403)
    }
}

private val chatStates: MutableMap<Store, ChatState> = Collections.synchronizedMap(WeakHashMap())

/** The chat state kept for this store. */
val Store.chat: ChatState get() = chatStates.getOrPut(this) { ChatState(this) }

fun Router.chatRoutes(store: Store) {
    val state = store.chat
    val social = store.social
    val catalog = store.catalog

    fun user(id: String): User = store.users[id] ?: throw HttpError(404, "no such user")
    fun name(id: String) = store.users[id]?.let { social.settingsOf(it.id)["publicDisplayName"] as? String ?: it.name } ?: ""
    fun userDto(id: String) = store.users[id].let { u ->
        mapOf("publicUid" to id, "displayName" to name(id), "username" to u?.username, "avatarUrl" to (u?.avatarUrl ?: ""),
            "bio" to social.settingsOf(id)["bio"], "lastSeenLabel" to if (social.activeSessionOf(id) != null) "آنلاین" else "")
    }
    fun chatOf(call: Call): StubChat {
        state.sync()
        val chat = state.chats[call.param("uid")]?.takeIf { call.user.id in it.members } ?: throw HttpError(404, "no such chat")
        val peer = chat.members.firstOrNull { it != call.user.id }
        if (chat.type == "direct" && peer != null && state.blocked(peer, call.user.id)) throw PeerBlocked(name(peer))
        return chat
    }
    fun peerOf(chat: StubChat, me: String) = chat.members.firstOrNull { it != me }
    fun publish(chat: StubChat, event: String) {
        store.publish("chat:${chat.uid}", mapOf("event" to event, "chatPublicUid" to chat.uid))
        chat.members.forEach { store.publish("chats:$it", mapOf("event" to event, "chatPublicUid" to chat.uid), it) }
    }
    fun visible(chat: StubChat, me: String) = chat.messages.filter { me !in it.hiddenFor }
    fun previewOf(m: StubChatMessage) = if (m.type == "voice") "پیام صوتی" else m.content

    fun messageDto(m: StubChatMessage, me: String): Map<String, Any?> {
        val chat = state.chats[m.chatUid]
        val reply = m.replyTo?.let { uid -> chat?.messages?.firstOrNull { it.uid == uid } }
        val playlist = Regex("""moviebox://playlist/([A-Za-z0-9_-]{1,128})""").find(m.content)?.groupValues?.get(1)
        return mapOf(
            "publicUid" to m.uid, "chatPublicUid" to m.chatUid, "sender" to userDto(m.senderId), "senderUid" to m.senderId,
            "type" to m.type, "content" to m.content, "createdAt" to m.createdAt, "isMine" to (m.senderId == me),
            "voiceUri" to m.voiceBytes?.let { "${store.origin}${StubBackend.API_ROOT}chats/${m.chatUid}/voice/${m.uid}" },
            "voiceDurationMs" to m.voiceDurationMs, "voiceWaveform" to m.waveform, "sequence" to m.sequence,
            "clientMessageUid" to m.clientUid,
            "isReadByPeer" to (chat != null && chat.members.any { it != m.senderId && (chat.readUpTo[it] ?: 0L) >= m.sequence }),
            "isEdited" to (m.editedAt != null), "editedAt" to m.editedAt,
            "replyTo" to reply?.let { mapOf("publicUid" to it.uid, "senderDisplayName" to name(it.senderId), "type" to it.type, "content" to previewOf(it)) },
            "sharedContent" to playlist?.let { uid ->
                social.playlists.firstOrNull { it.id == uid }?.let { mapOf("kind" to "playlist", "uid" to uid, "title" to it.name) }
            },
        )
    }
    fun unread(chat: StubChat, me: String) = visible(chat, me).count { it.senderId != me && it.sequence > (chat.readUpTo[me] ?: 0L) }
    fun summaryDto(chat: StubChat, me: String): Map<String, Any?> {
        val last = visible(chat, me).lastOrNull()
        val peer = peerOf(chat, me)
        return mapOf(
            "publicUid" to chat.uid, "type" to chat.type,
            "title" to if (chat.type == "direct") name(peer ?: me) else chat.groupName,
            "subtitle" to if (chat.type == "direct") (store.users[peer]?.username ?: "") else "${chat.members.size} عضو",
            "avatarUrl" to if (chat.type == "direct") (store.users[peer]?.avatarUrl ?: "") else "",
            "unreadCount" to unread(chat, me), "lastMessagePreview" to (last?.let(::previewOf) ?: ""),
            "lastActivityAt" to (last?.createdAt ?: 0L), "isMuted" to (me in chat.mutedBy), "isClosed" to false,
            "memberCount" to chat.members.size, "isPinned" to (me in chat.pinnedBy),
            "publicIdentifier" to "", "publicDescription" to "",
        )
    }
    fun movieDto(m: StubChatMovie): Map<String, Any?> {
        val episode = catalog.episode(m.titleId)
        val title = episode?.series ?: catalog.title(m.titleId)
        return mapOf("publicUid" to m.uid, "title" to (title.persianTitle ?: title.title), "contentType" to m.contentType,
            "addedBy" to userDto(m.addedBy), "addedAt" to m.addedAt, "contentPublicUid" to m.titleId,
            "posterUrl" to catalog.posterUrl(title.id), "localPosterKey" to "", "releaseYear" to title.releaseYear, "watchedAt" to m.watchedAt,
            "lastPositionMs" to m.lastPositionMs, "durationMs" to (episode?.seed?.runtimeMinutes ?: title.runtimeMinutes) * 60_000L,
            "streamUrl" to catalog.mediaUrl(catalog.assetUid(m.titleId)))
    }
    fun playbackDto(chat: StubChat, me: String): Map<String, Any?>? = chat.playback?.let { p ->
        val episode = catalog.episode(p.movie.titleId)
        // A playing session moves on with the clock, so every member reads where it is now.
        val position = if (p.playing && !p.closed) p.positionMs + (System.currentTimeMillis() - p.updatedAt) else p.positionMs
        movieDto(p.movie).let { movie ->
            mapOf("sessionPublicUid" to p.sessionUid, "title" to movie["title"], "positionMs" to position,
                "durationMs" to movie["durationMs"], "isPlaying" to p.playing, "canSeek" to true,
                "canControlPlayback" to (me in chat.members), "titlePublicUid" to p.movie.titleId, "streamUrl" to movie["streamUrl"],
                "posterUrl" to movie["posterUrl"], "localPosterKey" to "", "isClosed" to p.closed, "sequence" to p.sequence,
                "controlMode" to "pair", "canControlSharedPlayback" to (me in chat.members),
                "canStopSharedPlayback" to (me in chat.members), "playbackSources" to emptyList<Any>(),
                "seriesId" to episode?.series?.id, "seasonNumber" to episode?.seasonNumber, "episodeNumber" to episode?.number,
                "episodeTitle" to episode?.seed?.title, "previousEpisodeId" to episode?.previous?.id,
                "previousEpisodeSeasonNumber" to episode?.previous?.seasonNumber, "previousEpisodeNumber" to episode?.previous?.number,
                "nextEpisodeId" to episode?.next?.id, "nextEpisodeSeasonNumber" to episode?.next?.seasonNumber,
                "nextEpisodeNumber" to episode?.next?.number, "deliveryType" to "progressive",
                "playbackState" to when { p.closed -> "closed"; p.preparing -> "preparing"; p.playing -> "playing"; else -> "paused" },
                "serverTimestampMs" to p.updatedAt)
        }
    }
    fun detailsDto(chat: StubChat, me: String, limit: Int = 30): Map<String, Any?> {
        val messages = visible(chat, me)
        val page = messages.takeLast(limit)
        val peer = peerOf(chat, me)
        return mapOf(
            "summary" to summaryDto(chat, me),
            "participants" to chat.members.mapIndexed { i, id ->
                mapOf("user" to userDto(id), "role" to if (chat.type == "group" && i == 0) "owner" else "member")
            },
            "messages" to page.map { messageDto(it, me) },
            "addedMovies" to chat.movies.filter { it.watchedAt == null }.map(::movieDto),
            "playedMovies" to chat.movies.filter { it.watchedAt != null }.map(::movieDto),
            "playbackState" to playbackDto(chat, me),
            "blocked" to (peer != null && chat.type == "direct" && state.blocked(me, peer)),
            "chatBanned" to false, "currentUserPublicUid" to me,
            "communicationMode" to state.privacyOf(peer ?: me)["communicationMode"],
            "messageCursor" to page.firstOrNull()?.uid?.takeIf { messages.size > page.size },
        )
    }
    fun myChats(me: String): List<StubChat> {
        state.sync()
        return state.chats.values.filter { me in it.members && me !in it.hiddenFor }
    }
    fun requestDto(r: SocialChatRequest, me: String): Map<String, Any?> {
        val other = if (r.fromId == me) r.toId else r.fromId
        return mapOf("publicUid" to r.uid, "user" to userDto(other), "incoming" to (r.toId == me), "status" to r.status,
            "canSendRequest" to (state.privacyOf(other)["friendRequestsAllowed"] == true))
    }
    fun friends(me: String) = social.chatRequests.filter { it.status == "accepted" && (it.fromId == me || it.toId == me) }
        .map { if (it.fromId == me) it.toId else it.fromId }.distinct()
    fun searchResult(me: String, id: String) = mapOf("user" to userDto(id), "isFriend" to (id in friends(me)),
        "isBlocked" to state.blocked(me, id), "friendRequestsAllowed" to (state.privacyOf(id)["friendRequestsAllowed"] == true))
    fun directChat(a: String, b: String): String = social.directChats.getOrPut(social.pairKey(a, b)) { "dm-${store.nextId()}" }

    // Realtime tokens: the asked chats' channels (those the user belongs to), else the user's list channel.
    post("centrifugo/tokens") { call ->
        val me = call.user.id
        val asked = call.json.getAsJsonArray("chat")?.map { it.asString }.orEmpty()
        val channels = asked.filter { uid -> myChats(me).any { it.uid == uid } }.map { "chat:$it" }
            .ifEmpty { listOf("chats:$me") } +
            if (call.json.get("feeds")?.asBoolean == true) listOf("feeds:$me", "private:v1:access-policy") else emptyList()
        call.json(mapOf("token" to store.sockets.mintSocketToken(me),
            "subscriptions" to channels.map { mapOf("channel" to it, "token" to store.sockets.mintSocketToken(me)) }))
    }

    // Chats.
    get("chats") { call ->
        val me = call.user.id
        call.json(mapOf("data" to myChats(me).map { summaryDto(it, me) }))
    }
    get("chats/share-recipients") { call ->
        val me = call.user.id
        val q = call.query("q")?.trim()?.lowercase().orEmpty()
        val page = call.queryInt("page", 1)
        val people = (friends(me) + social.follows.filter { it.followerId == me }.map { it.followeeId }).distinct()
            .filter { q.isEmpty() || name(it).lowercase().contains(q) }
        val items = people.map { id ->
            val request = social.chatRequestBetween(me, id)
            mapOf("userUid" to id, "displayName" to name(id), "avatarUrl" to (store.users[id]?.avatarUrl ?: ""),
                "chatUid" to social.directChats[social.pairKey(me, id)], "canSend" to (id in friends(me) && !state.blocked(id, me)),
                "following" to social.accepted(me, id), "requestUid" to request?.uid,
                "requestState" to when { request?.status != "pending" -> "none"; request.fromId == me -> "sent"; else -> "received" },
                "canRequest" to (request == null && state.privacyOf(id)["friendRequestsAllowed"] == true))
        }
        call.json(mapOf("items" to items.page(page, 20), "hasMore" to (page * 20 < items.size), "page" to page))
    }
    get("chats/{uid}", handler = peerBlockAware { call -> call.json(detailsDto(chatOf(call), call.user.id)) })
    delete("chats/{uid}") { call ->
        val me = call.user.id
        val chat = chatOf(call)
        if (call.query("discardIfEmpty") == "true") {
            val empty = chat.messages.isEmpty() && chat.movies.isEmpty()
            if (empty) {
                state.chats.remove(chat.uid)
                social.directChats.values.remove(chat.uid)
            }
            return@delete call.json(mapOf("discarded" to empty))
        }
        when {
            call.query("twoSided") == "true" -> {
                if (chat.type != "direct") throw HttpError(422, "only a direct chat is deleted for both")
                state.chats.remove(chat.uid)
                social.directChats.values.remove(chat.uid)
            }
            // Deleting a group for oneself is leaving it.
            chat.type == "group" -> {
                chat.members.remove(me)
                social.groups.firstOrNull { it.uid == chat.uid }?.members?.remove(me)
            }
            else -> {
                chat.hiddenFor += me
                chat.messages.forEach { it.hiddenFor += me }
            }
        }
        publish(chat, "chat.deleted")
        call.ok()
    }
    get("chats/{uid}/messages", handler = peerBlockAware { call ->
        val me = call.user.id
        val messages = visible(chatOf(call), me)
        val before = call.query("before")?.let { uid -> messages.indexOfFirst { it.uid == uid }.takeIf { it >= 0 } } ?: messages.size
        val limit = call.queryInt("limit", 30).coerceIn(1, 100)
        val page = messages.subList(maxOf(0, before - limit), before)
        call.json(mapOf("data" to page.map { messageDto(it, me) }, "nextCursor" to page.firstOrNull()?.uid,
            "hasMore" to (before - page.size > 0)))
    })
    post("chats/{uid}/messages") { call ->
        val me = call.user.id
        val chat = chatOf(call)
        val peer = peerOf(chat, me)
        if (chat.type == "direct" && peer != null && state.blocked(me, peer)) throw HttpError(403, "you blocked this user")
        val multipart = call.header("Content-Type")?.startsWith("multipart/") == true
        val message = if (multipart) {
            val fields = mutableMapOf<String, String>()
            val waveform = mutableListOf<Int>()
            var voice: ByteArray? = null
            MultipartReader(Buffer().write(call.bytes), call.header("Content-Type")!!.toMediaType().parameter("boundary")!!).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val name = part.headers["Content-Disposition"]?.let { Regex("""name="([^"]*)"""").find(it)?.groupValues?.get(1) }
                    val bytes = part.body.readByteArray()
                    when (name) {
                        "voiceFile" -> voice = bytes
                        "waveform[]" -> String(bytes).toIntOrNull()?.let(waveform::add)
                        null -> Unit
                        else -> fields[name] = String(bytes)
                    }
                }
            }
            val audio = voice ?: throw HttpError(422, "voiceFile is required")
            val duration = fields["voiceDurationMs"]?.toLongOrNull()?.takeIf { it in 500L..600_000L } ?: throw HttpError(422, "bad duration")
            state.post(chat) { seq ->
                StubChatMessage("m-${store.nextId()}", chat.uid, me, "voice", "", System.currentTimeMillis(), seq,
                    fields["clientMessageUid"], null, audio, duration, waveform)
            }
        } else {
            val content = call.json.get("content")?.asString?.trim().orEmpty()
            if (content.isEmpty() || content.length > 4000) throw HttpError(422, "empty message")
            val clientUid = call.json.get("clientMessageUid")?.takeIf { !it.isJsonNull }?.asString
            // A repeated client id is the same message sent again.
            chat.messages.firstOrNull { clientUid != null && it.clientUid == clientUid && it.senderId == me }
                ?.let { return@post call.json(messageDto(it, me), 200) }
            val replyTo = call.json.get("replyToMessagePublicUid")?.takeIf { !it.isJsonNull }?.asString
                ?.also { uid -> if (chat.messages.none { it.uid == uid }) throw HttpError(422, "no such message to reply to") }
            state.post(chat) { seq ->
                StubChatMessage("m-${store.nextId()}", chat.uid, me, "text", content, System.currentTimeMillis(), seq, clientUid, replyTo)
            }
        }
        chat.readUpTo[me] = message.sequence
        publish(chat, "message.created")
        call.json(messageDto(message, me), 201)
    }
    get("chats/{uid}/voice/{messageUid}") { call ->
        val message = chatOf(call).messages.firstOrNull { it.uid == call.param("messageUid") } ?: throw HttpError(404, "no such message")
        call.media(message.voiceBytes ?: throw HttpError(404, "not a voice message"), "audio/mp4")
    }
    fun ownMessage(call: Call): Pair<StubChat, StubChatMessage> {
        val chat = chatOf(call)
        val message = chat.messages.firstOrNull { it.uid == call.param("messageUid") } ?: throw HttpError(404, "no such message")
        if (message.senderId != call.user.id) throw HttpError(403, "not your message")
        return chat to message
    }
    patch("chats/{uid}/messages/{messageUid}") { call ->
        val (chat, message) = ownMessage(call)
        if (message.type != "text") throw HttpError(422, "only text is edited")
        message.content = call.json.get("content")?.asString?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(422, "empty message")
        message.editedAt = System.currentTimeMillis()
        publish(chat, "message.updated")
        call.json(messageDto(message, call.user.id))
    }
    delete("chats/{uid}/messages/{messageUid}") { call ->
        val (chat, message) = ownMessage(call)
        if (call.query("twoSided") == "true") chat.messages.remove(message) else message.hiddenFor += call.user.id
        publish(chat, "message.deleted")
        call.ok()
    }
    post("chats/{uid}/read") { call ->
        val chat = chatOf(call)
        val upTo = call.json.get("lastReadMessagePublicUid")?.takeIf { !it.isJsonNull }?.asString
            ?.let { uid -> chat.messages.firstOrNull { it.uid == uid }?.sequence } ?: chat.sequence
        chat.readUpTo.merge(call.user.id, upTo, ::maxOf)
        publish(chat, "chat.read")
        call.ok()
    }
    put("chats/{uid}/pin") { call ->
        val chat = chatOf(call)
        if (call.json.get("pinned")?.asBoolean == true) chat.pinnedBy += call.user.id else chat.pinnedBy -= call.user.id
        call.ok()
    }
    put("chats/{uid}/notification-mute") { call -> chatOf(call).mutedBy += call.user.id; call.ok() }
    delete("chats/{uid}/notification-mute") { call -> chatOf(call).mutedBy -= call.user.id; call.ok() }
    fun peerToBlock(call: Call): Pair<StubChat, String> {
        val chat = chatOf(call)
        val peer = peerOf(chat, call.user.id)?.takeIf { chat.type == "direct" } ?: throw HttpError(422, "only a direct chat is blocked")
        return chat to peer
    }
    put("chats/{uid}/block") { call ->
        val (chat, peer) = peerToBlock(call)
        state.blocks += "${call.user.id}|$peer"
        publish(chat, "chat.blocked")
        call.ok()
    }
    delete("chats/{uid}/block") { call ->
        val (chat, peer) = peerToBlock(call)
        state.blocks -= "${call.user.id}|$peer"
        publish(chat, "chat.blocked")
        call.ok()
    }
    get("chats/{uid}/participants") { call ->
        val me = call.user.id
        val chat = chatOf(call)
        call.json(mapOf("data" to chat.members.filter { it != me }.mapIndexed { i, id ->
            mapOf("participant" to mapOf("user" to userDto(id), "role" to if (chat.members.first() == id) "owner" else "member"),
                "directChatPublicUid" to social.directChats[social.pairKey(me, id)],
                "friendRequestsAllowed" to (state.privacyOf(id)["friendRequestsAllowed"] == true),
                "requestPending" to (social.chatRequestBetween(me, id)?.status == "pending"),
                "blocked" to state.blocked(me, id))
        }))
    }
    get("chats/{uid}/shared-content") { call ->
        val me = call.user.id
        val kind = call.query("kind")
        val items = visible(chatOf(call), me).mapNotNull { m ->
            (messageDto(m, me)["sharedContent"] as? Map<*, *>)?.takeIf { kind == null || kind == "all" || it["kind"] == kind }
                ?.let { mapOf("publicUid" to m.uid, "sharedContent" to it) }
        }.reversed()
        val start = call.query("before")?.let { uid -> items.indexOfFirst { it["publicUid"] == uid } + 1 } ?: 0
        val page = items.drop(start).take(20)
        call.json(mapOf("items" to page, "nextCursor" to page.lastOrNull()?.get("publicUid"), "hasMore" to (start + page.size < items.size)))
    }

    // Titles to watch and the shared playback.
    post("chats/{uid}/movies") { call ->
        val chat = chatOf(call)
        val type = call.json.get("contentType")?.asString ?: throw HttpError(422, "contentType is required")
        fun field(name: String) = call.json.get(name)?.takeIf { !it.isJsonNull }?.asString
        val titleId = when (type) {
            "episode" -> field("episodeId")?.also { catalog.episode(it) ?: throw HttpError(404, "no such episode") }
            "series" -> field("seriesId")?.also { catalog.title(it) }
            else -> field("movieId")?.also { catalog.title(it) }
        } ?: throw HttpError(422, "a title id is required")
        if (chat.movies.none { it.titleId == titleId && it.watchedAt == null }) {
            chat.movies += StubChatMovie("cm-${store.nextId()}", titleId, type, call.user.id, System.currentTimeMillis())
        }
        publish(chat, "movies.changed")
        call.ok()
    }
    get("chats/{uid}/playback/state") { call ->
        val chat = chatOf(call)
        call.json(mapOf("data" to (playbackDto(chat, call.user.id) ?: throw HttpError(404, "no playback"))))
    }
    post("chats/{uid}/playback/start") { call ->
        val me = call.user.id
        val chat = chatOf(call)
        val movieUid = call.json.get("chatMoviePublicUid")?.asString ?: throw HttpError(422, "chatMoviePublicUid is required")
        val movie = chat.movies.firstOrNull { it.uid == movieUid } ?: throw HttpError(404, "the title is not in this chat")
        chat.playback?.takeIf { !it.closed }?.let { it.closed = true }
        movie.watchedAt = null
        val playback = StubPlayback("ps-${store.nextId()}", movie, me).apply {
            positionMs = call.json.get("resumePositionMs")?.asLong ?: 0L
            preparing = call.json.get("preparePlayback")?.asBoolean != false
            playing = !preparing
        }
        chat.playback = playback
        publish(chat, "playback.changed")
        call.json(playbackDto(chat, me))
    }
    fun livePlayback(chat: StubChat): StubPlayback = chat.playback?.takeIf { !it.closed } ?: throw HttpError(404, "no playback")
    patch("chats/{uid}/playback/state") { call ->
        val chat = chatOf(call)
        val p = livePlayback(chat)
        val sequence = call.json.get("sequence")?.asLong ?: 0L
        // The local scope only reports where this member is; the shared clock is left alone.
        if (call.json.get("controlScope")?.takeIf { !it.isJsonNull }?.asString != "local") {
            if (sequence < p.sequence) throw HttpError(409, "playback moved on")
            p.positionMs = call.json.get("positionMs")?.asLong ?: p.positionMs
            p.playing = call.json.get("playbackState")?.asString == "playing"
            p.preparing = false
            p.sequence += 1
            p.updatedAt = System.currentTimeMillis()
            publish(chat, "playback.changed")
        }
        call.json(playbackDto(chat, call.user.id))
    }
    post("chats/{uid}/playback/heartbeat") { call ->
        val chat = chatOf(call)
        val p = livePlayback(chat)
        // A member ready to play ends the preparation, and the session starts for everyone.
        if (p.preparing && call.json.get("syncReady")?.takeIf { !it.isJsonNull }?.asBoolean == true) {
            p.preparing = false
            p.playing = true
            p.sequence += 1
            p.updatedAt = System.currentTimeMillis()
            publish(chat, "playback.changed")
        }
        p.movie.lastPositionMs = call.json.get("positionMs")?.asLong ?: p.movie.lastPositionMs
        call.json(playbackDto(chat, call.user.id))
    }
    post("chats/{uid}/playback/stop") { call ->
        val chat = chatOf(call)
        val p = livePlayback(chat)
        p.positionMs = playbackDto(chat, call.user.id)?.get("positionMs") as? Long ?: p.positionMs
        p.closed = true
        p.playing = false
        p.sequence += 1
        p.movie.watchedAt = System.currentTimeMillis()
        p.movie.lastPositionMs = p.positionMs
        publish(chat, "playback.changed")
        call.ok()
    }

    // Friends, friend requests (the social area's chat requests) and blocks.
    get("friends") { call ->
        val me = call.user.id
        call.json(mapOf("data" to friends(me).map { searchResult(me, it) }))
    }
    get("friends/requests") { call ->
        val me = call.user.id
        val items = social.chatRequests.filter { it.toId == me && it.status == "pending" && !state.blocked(me, it.fromId) }
        call.json(mapOf("data" to items.map { requestDto(it, me) }, "pagination" to mapOf("totalItems" to items.size)))
    }
    get("friends/requests/sent") { call ->
        val me = call.user.id
        call.json(mapOf("data" to social.chatRequests.filter { it.fromId == me && it.status == "pending" }.map { requestDto(it, me) }))
    }
    post("friends/request") { call ->
        val me = call.user.id
        val target = user(call.json.get("recipientPublicUid")?.asString ?: throw HttpError(422, "recipientPublicUid is required")).id
        if (target == me) throw HttpError(422, "cannot request yourself")
        if (state.blocked(target, me) || state.blocked(me, target)) throw HttpError(403, "blocked")
        val existing = social.chatRequestBetween(me, target)?.takeIf { it.status != "rejected" }
        val request = when {
            existing == null -> {
                if (state.privacyOf(target)["friendRequestsAllowed"] != true) throw HttpError(403, "friend requests are closed")
                SocialChatRequest("c-${store.nextId()}", me, target, "pending").also { social.chatRequests += it }
            }
            existing.toId == me && existing.status == "pending" -> existing.apply { status = "accepted"; directChat(me, target) }
            else -> existing
        }
        store.publish("chats:$target", mapOf("event" to "friend_request.changed"), target)
        call.json(requestDto(request, me), 201)
    }
    fun incoming(call: Call): SocialChatRequest = social.chatRequests.firstOrNull {
        it.uid == call.param("uid") && it.toId == call.user.id && it.status == "pending"
    } ?: throw HttpError(404, "no such friend request")
    post("friends/{uid}/accept") { call ->
        val request = incoming(call).apply { status = "accepted" }
        directChat(request.fromId, request.toId)
        store.publish("chats:${request.fromId}", mapOf("event" to "friend_request.changed"), request.fromId)
        call.ok()
    }
    post("friends/{uid}/reject") { call ->
        incoming(call).status = "rejected"
        call.ok()
    }
    // The path names the request, or (as the social area's callers do) the user it was sent to.
    delete("friends/requests/{uid}") { call ->
        val me = call.user.id
        val uid = call.param("uid")
        val removed = social.chatRequests.removeAll { it.fromId == me && it.status == "pending" && (it.uid == uid || it.toId == uid) }
        if (!removed) throw HttpError(404, "no pending request")
        call.json(mapOf("status" to "NONE"))
    }
    post("blocks/{uid}") { call ->
        val target = user(call.param("uid")).id
        state.blocks += "${call.user.id}|$target"
        call.ok()
    }
    delete("blocks/{uid}") { call ->
        state.blocks -= "${call.user.id}|${call.param("uid")}"
        call.ok()
    }
    get("users/search") { call ->
        val me = call.user.id
        val q = call.query("id")?.trim()?.lowercase().orEmpty()
        val found = if (q.isEmpty()) emptyList() else store.users.values.filter {
            it.id != me && !state.blocked(it.id, me) &&
                (it.id.lowercase() == q || it.username?.lowercase()?.contains(q) == true || name(it.id).lowercase().contains(q))
        }.sortedBy { it.id }
        call.json(mapOf("data" to found.map { searchResult(me, it.id) }))
    }
    get("settings/privacy") { call -> call.json(state.privacyOf(call.user.id)) }
    patch("settings/privacy") { call ->
        val settings = state.privacyOf(call.user.id)
        call.json.entrySet().forEach { (key, value) ->
            when (key) {
                "friendRequestsAllowed", "directChatsWithoutRequestAllowed", "groupInvitesAllowed" -> settings[key] = value.asBoolean
                "communicationMode" -> if (!value.isJsonNull) {
                    settings[key] = value.asString.takeIf { it in setOf("text", "voice", "either") } ?: throw HttpError(422, "bad communicationMode")
                }
            }
        }
        call.json(settings)
    }
}
