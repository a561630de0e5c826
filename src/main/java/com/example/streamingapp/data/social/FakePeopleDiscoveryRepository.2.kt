/*
 * Serves the people-discovery and social-cinema features from two bundled JSON fixtures, keeping
 * all changes in memory for the life of the instance. The public constructor parses both fixtures,
 * and the parsed lists are copied into mutable collections that later calls read and change. Most
 * reads and writes go through one coroutine Mutex, while watch-session state and paired chats flow
 * through `activeSession`, the `messages` map and the shared FakeChatRepository. Counters record
 * how many follow, unfollow, chat-request and direct-chat calls have run, so callers can check
 * them.
 */
package com.example.streamingapp.data.social

import android.content.Context
import android.util.Log
import com.example.streamingapp.R
import com.example.streamingapp.data.chat.FakeChatRepository
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.CompatiblePerson
import com.example.streamingapp.domain.model.social.EmpireFocusContext
import com.example.streamingapp.domain.model.social.EmpireLeaderboardPage
import com.example.streamingapp.domain.model.social.IncomingFollowRequest
import com.example.streamingapp.domain.model.social.PairedChatRoute
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.domain.model.social.PendingFollowMutation
import com.example.streamingapp.domain.model.social.PeopleDiscoveryFixture
import com.example.streamingapp.domain.model.social.PeopleFilters
import com.example.streamingapp.domain.model.social.PlaylistEngagement
import com.example.streamingapp.domain.model.social.PlaylistMetrics
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.domain.model.social.PublicLiveMessage
import com.example.streamingapp.domain.model.social.PublicWatchSession
import com.example.streamingapp.domain.model.social.SocialCinemaFixture
import com.example.streamingapp.domain.model.social.SocialMutationResult
import com.example.streamingapp.domain.model.social.SocialPeoplePage
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistComment
import com.example.streamingapp.domain.model.social.SocialPlaylistCreatorPost
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.model.social.SocialProfileEdit
import com.example.streamingapp.domain.model.social.SocialProfileModel
import com.example.streamingapp.domain.model.social.StableDirectRoute
import com.example.streamingapp.domain.model.social.StablePairedChatRoute
import com.example.streamingapp.domain.model.social.TitleSocialContext
import com.example.streamingapp.domain.model.social.WatchRequestResult
import com.example.streamingapp.domain.model.social.WatchRequestState
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException

class FakePeopleDiscoveryRepository private constructor(
    fixture: PeopleDiscoveryFixture,
    socialFixture: SocialCinemaFixture,
    private val pairedChatRepository: FakeChatRepository,
    diagnostics: List<String>
) : PeopleDiscoveryRepository {
    /**
     * Opening a fixture can throw IOException, which is not caught here, so construction fails. A
     * JSON error in the people fixture instead yields empty data plus a diagnostic.
     */
    @Throws(IOException::class)
    constructor(context: Context, pairedChatRepository: FakeChatRepository = FakeChatRepository()) : this(
        loadFixture(context), loadSocialFixture(context), pairedChatRepository
    )

    /**
     * Splits the parse result into the fixture and its diagnostics so the primary constructor can
     * take them as separate values.
     */
    private constructor(
        result: PeopleDiscoveryParseResult,
        socialFixture: SocialCinemaFixture,
        pairedChatRepository: FakeChatRepository
    ) : this(result.fixture, socialFixture, pairedChatRepository, result.diagnostics)

    /**
     * Runs before the fields below are set, since Kotlin runs init blocks and property
     * initializers in the order they are declared. It therefore uses only the constructor
     * parameters.
     */
    init {
        diagnostics.forEach { Log.w("PeopleDiscoveryFixture", it) }
    }

    private val mutex = Mutex()
    /**
     * Each fixture list is copied into a mutable list, so later changes never touch the parsed
     * fixture objects.
     */
    private val groups = fixture.recommendedGroups.toMutableList()
    private val live = fixture.liveGroups.toMutableList()
    private val watchers = fixture.onlineWatchers.toMutableList()
    private var activeSession: PublicWatchSession? = null
    private var profile = fixture.socialProfile
    private val similarPeople = socialFixture.similarPeople.toMutableList()
    private val broadPeople = socialFixture.broadPeople.toMutableList()
    private val publicPlaylists = socialFixture.publicPlaylists.toMutableList()
    private val followingActivity = socialFixture.followingActivity.toMutableList()
    /**
     * Keyed by userUid. If two profiles share a uid, associateBy keeps the later one.
     */
    private val profiles = socialFixture.profiles.associateBy { it.userUid }.toMutableMap()
    private val titleContexts = socialFixture.titleContexts.associateBy { it.titleUid }
    private val incomingFollowRequests = socialFixture.incomingFollowRequests.toMutableList()
    /**
     * The four playlist maps are keyed by playlist id and start empty. getPlaylist falls back to
     * defaults or fixture values until a write adds an entry.
     */
    private val playlistEngagement = mutableMapOf<String, PlaylistEngagement>()
    private val playlistComments = mutableMapOf<String, MutableList<SocialPlaylistComment>>()
    private val playlistCreatorPosts = mutableMapOf<String, MutableList<SocialPlaylistCreatorPost>>()
    private val playlistMetrics = mutableMapOf<String, PlaylistMetrics>()
    val playlistAttributionEvents = mutableListOf<List<String>>()
    val playlistDetailSessions = mutableListOf<String>()
    /**
     * Incremented only inside this class and readable from outside. Each counter starts at zero
     * for every new instance.
     */
    var followMutationCount = 0
        private set
    var unfollowMutationCount = 0
        private set
    var chatRequestMutationCount = 0
        private set
    var directChatOpenCount = 0
        private set
    /**
     * Live-chat messages keyed by session or group id. One group id is pre-seeded with two
     * messages, and sendWatchSessionMessage adds new keys on demand.
     */
    private val messages = mutableMapOf(
        "group-cinema-club" to mutableListOf(
            PublicLiveMessage("live-message-1", "سارا", "این صحنه فوق\u200cالعاده است"),
            PublicLiveMessage("live-message-2", "آرمان", "بعد از پخش درباره موسیقی حرف بزنیم")
        )
    )

    /**
     * Maps each similar person to a CompatiblePerson and turns a null avatar into an empty string.
     * When `filters.online` is false every person is kept; when it is true only online people
     * remain. It takes no lock, so openDirectChatWithFollowedUser can call it while holding the
     * non-reentrant Mutex.
     */
    override suspend fun getCompatiblePeople(filters: PeopleFilters): List<CompatiblePerson> = similarPeople.map {
        CompatiblePerson(it.userUid, it.displayName, it.avatarUrl.orEmpty(), isOnline = it.isOnline, reason = it.reasonLabel, commonPublicTitles = it.representativeTitles)
    }.filter { !filters.online || it.isOnline }
    /**
     * Returns a copy made under the lock, so the caller's list does not change when `groups`
     * changes later.
     */
    override suspend fun getRecommendedGroups(): List<PublicGroupDiscovery> = mutex.withLock { groups.toList() }
    override suspend fun getTrendingPeople(filters: PeopleFilters): List<SocialPersonCard> = mutex.withLock { broadPeople.take(1) }
    override suspend fun searchPeople(query: String): List<SocialPersonCard> = similarPeople + broadPeople
    /**
     * Joins similar and broad people and cuts the result to `limit`. For example, with 3 similar,
     * 4 broad and a limit of 5, it returns 5 cards and min(7, 5) = 5 as the second value.
     */
    override suspend fun getPeoplePage(cursor: String, limit: Int, filters: PeopleFilters) = SocialPeoplePage((similarPeople + broadPeople).take(limit), (minOf(similarPeople.size + broadPeople.size, limit)), 0)
    /**
     * Returns null when no public playlist has this id. Engagement, comments, creator posts and
     * metrics come from the in-memory maps, and metrics fall back to the fixture's own values.
     */
    override suspend fun getPlaylist(userUid: String, playlistId: String, includeItems: Boolean) = publicPlaylists.firstOrNull { it.id == playlistId }?.let { playlist ->
        SocialPlaylistDetail(playlist, emptyList(), playlist.updatedAt, playlistEngagement[playlistId] ?: PlaylistEngagement(), playlistComments[playlistId].orEmpty(), playlistCreatorPosts[playlistId].orEmpty(), playlistMetrics[playlistId] ?: playlist.metrics)
    }
    /**
     * Replaces the whole engagement entry with sequence 0, so the next getPlaylist call shows the
     * new liked state.
     */
    override suspend fun setPlaylistLiked(userUid: String, playlistId: String, liked: Boolean) = mutex.withLock {
        PlaylistEngagement(liked = liked, numericSequence = 0).also { playlistEngagement[playlistId] = it }
    }
    /**
     * The comment id comes from the text's hashCode, so the same text always gets the same id.
     * Each new comment is inserted at index 0, which keeps the list newest-first.
     */
    override suspend fun addPlaylistComment(userUid: String, playlistId: String, text: String): SocialPlaylistComment? = mutex.withLock {
        SocialPlaylistComment("fake-comment-${text.hashCode()}", "fake-user", "شما", text, System.currentTimeMillis()).also {
            playlistComments.getOrPut(playlistId) { mutableListOf() }.add(0, it)
        }
    }.also { return it }
    override suspend fun addPlaylistItem(userUid: String, playlistId: String, mediaId: String): Boolean = true
    override suspend fun reorderPlaylistItems(userUid: String, playlistId: String, mediaIds: List<String>) = Unit
    override suspend fun getProfile(userUid: String): SocialProfile? = mutex.withLock { profile }
    override suspend fun getCanonicalProfile(uid: String): CanonicalSocialProfile? = mutex.withLock { profiles[uid] }

    override suspend fun getTitleSocialContext(titleUid: String): TitleSocialContext? = titleContexts[titleUid]
    override suspend fun getEmpireFocus(uid: String): EmpireFocusContext? = null
    override suspend fun getEmpireLeaderboard(): EmpireLeaderboardPage = EmpireLeaderboardPage(emptyList(), 0, 0, null)
    override suspend fun setEmpireFocus(titleUid: String): EmpireFocusContext? = null
    /**
     * Copies the edited fields, with genres going to favoriteGenres and actors to favoriteActors.
     * All other profile fields keep their current values, and the stored profile is returned.
     */
    override suspend fun updateSocialProfile(profile: SocialProfileEdit): SocialProfile = mutex.withLock {
        this.profile = this.profile.copy(
            displayName = profile.displayName,
            userId = profile.userId,
            bio = profile.bio,
            favoriteGenres = profile.genres,
            favoriteActors = profile.actors,
            favoriteQuote = profile.favoriteQuote
        )
        this.profile
    }
    override suspend fun confirmSocialIdentityAfterAuth(): Unit = Unit

    override suspend fun followPublicUser(targetUid: String): SocialMutationResult = mutex.withLock {
        // The follow and unfollow counters are separate, so the first follow and the first
        // unfollow both return sequence 9, the second returns 10, and so on.
        ++followMutationCount
        SocialMutationResult(true, numericSequence = 8L + followMutationCount)
    }

    override suspend fun unfollowUser(targetUid: String): SocialMutationResult = mutex.withLock {
        ++unfollowMutationCount
        SocialMutationResult(true, numericSequence = 8L + unfollowMutationCount)
    }

    /**
     * Returns a copy made under the lock, so later removals made by accept or reject do not change
     * the caller's list.
     */
    override suspend fun getIncomingFollowRequests(): List<IncomingFollowRequest> = mutex.withLock { incomingFollowRequests.toList() }

    override suspend fun acceptFollowRequest(requestId: String): SocialMutationResult {
        // An unknown id removes nothing, but the call still reports success with sequence 8.
        mutex.withLock { incomingFollowRequests.removeAll { it.id == requestId } }
        return SocialMutationResult(true, numericSequence = 8L)
    }

    override suspend fun rejectFollowRequest(requestId: String): SocialMutationResult {
        mutex.withLock { incomingFollowRequests.removeAll { it.id == requestId } }
        return SocialMutationResult(true, numericSequence = 8L)
    }

    override suspend fun sendChatRequest(targetUid: String): SocialMutationResult {
        // Counted on every call, whatever the target. Only the pending-request uid leaves the
        // second result flag at its default.
        chatRequestMutationCount++
        return when (targetUid) {
            "group-msg-pending-request" -> SocialMutationResult(true, numericSequence = 8L)
            "group-msg-anonymous-request" -> SocialMutationResult(true, true, 8L)
            else -> SocialMutationResult(true, true, 8L)
        }
    }

    /**
     * Always uses the same room and peer. The conversation id comes from the chat repository, and
     * the pair is seeded there under the lock before the route is returned.
     */
    override suspend fun activatePublicGroupMessageRequest(requestId: String): PairedChatRoute? = mutex.withLock {
        val roomId = "public-group-fixture-001"
        val peerUid = "requester-public-group-003"
        val conversationId = pairedChatRepository.directConversationId(peerUid)
        pairedChatRepository.seedDirectPair(conversationId, roomId, peerUid, "کاربر گروهی")
        StablePairedChatRoute("fake-route", roomId, conversationId, "کاربر گروهی در اتاق")
    }

    override suspend fun openDirectChatWithFollowedUser(targetUid: String): PairedChatRoute? = mutex.withLock {
        // Looks only among similar people. An unknown uid returns null before the counter changes,
        // and withLock releases the lock on that early return.
        val peer: CompatiblePerson = getCompatiblePeople(PeopleFilters())
            .firstOrNull { it.userUid == targetUid } ?: return null
        val conversationId = pairedChatRepository.directConversationId(targetUid)
        // The counter goes up before the route id is built, so the first successful open gives
        // route "fake-direct-route-1".
        ++directChatOpenCount
        pairedChatRepository.seedDirectPair(conversationId, null, targetUid, peer.displayName)
        StableDirectRoute("fake-direct-route-$directChatOpenCount", conversationId, peer.displayName)
    }

    override suspend fun blockUser(targetUid: String): SocialMutationResult {
        return SocialMutationResult(true, numericSequence = 8L)
    }

    override suspend fun reportUser(targetUid: String, reason: String): SocialMutationResult {
        return SocialMutationResult(true, numericSequence = 8L)
    }

    /**
     * The two ids are fixed, but each call creates a new random authorization event id.
     */
    override suspend fun sendFollowRequestNotification(targetUid: String): PendingFollowMutation = PendingFollowMutation(
        followRequestId = "fake-follow-request",
        mutationId = "fake-follow-request-mutation",
        authorizationEventId = UUID.randomUUID().toString()
    )

    /**
     * When no session is active, a default session is built and returned but not stored. Its title
     * is null, so its id is "fake-watch-null".
     */
    override suspend fun getCurrentSession(): PublicWatchSession = mutex.withLock { activeSession ?: session() }

    override suspend fun startPublicWatch(titleUid: String): PublicWatchSession = mutex.withLock {
        // The session id is built from the title, for example "fake-watch-t1" for title "t1". The
        // session becomes the active one.
        session(title = titleUid).also { activeSession = it }
    }

    override suspend fun updatePublicWatchMetadata(sessionId: String, titleUid: String?) = mutex.withLock {
        // The session changes only when the ids match, and its sequence goes up by one, for
        // example 30000 to 30001. If there is no active session or the id differs, takeIf returns
        // null and activeSession becomes null.
        activeSession = activeSession?.takeIf { it.sessionId == sessionId }?.copy(
            titleUid = titleUid,
            metadataSequence = (activeSession?.metadataSequence ?: 0L) + 1L
        )
    }

    override suspend fun sendWatchSessionMessage(sessionId: String, text: String) = mutex.withLock {
        // A blank id falls back to the active session's id. Message ids count up from the list
        // size, so the first message in a new list is "fake-watch-1".
        val safeSessionId = sessionId.ifBlank { activeSession?.sessionId }.orEmpty()
        val messageList = messages.getOrPut(safeSessionId) { mutableListOf() }
        messageList += PublicLiveMessage("fake-watch-${messageList.size + 1}", "شما", text, true)
    }

    override suspend fun sendWatchRequest(
        targetUid: String,
        clientRequestId: String
    ): WatchRequestResult = WatchRequestResult("fake-request-$targetUid", WatchRequestState.Pending, 8L)


    /**
     * Replaces any active session with a new default untitled session and returns its id and
     * metadata sequence, which is 30000.
     */
    override suspend fun acceptWatchRequest(requestId: String): PairedWatchDestination = mutex.withLock {
        val session = session()
        activeSession = session
        PairedWatchDestination(
            sessionId = session.sessionId,
            metadataSequence = session.metadataSequence
        )
    }


    /**
     * Returns the given request id unchanged, with state Rejected.
     */
    override suspend fun rejectWatchRequest(requestId: String): WatchRequestResult = WatchRequestResult(requestId, WatchRequestState.Rejected, 8L)

    /**
     * Builds a session with fixed position, timestamps and sequence. When `mine` is false, the
     * session id and host uid come from the title; a null title gives "fake-watch-null" and an
     * empty host uid.
     */
    private fun session(mine: Boolean = false, title: String? = null): PublicWatchSession = PublicWatchSession(
        sessionId = if (mine) "fake-my-watch" else "fake-watch-$title",
        hostUid = if (mine) "me" else title.orEmpty(),
        hostName = if (mine) "Alex" else "دوست عمومی",
        titleUid = title,
        titleName = title.orEmpty(),
        isPlaying = true,
        playbackPositionMs = 42_000L,
        viewCount = if (mine) 1 else 3,
        startedAtMs = 10_000L,
        updatedAtMs = 20_000L,
        metadataSequence = 30_000L,
        liveRoomId = "public-room-fixture-001",
        liveGroupName = "کاربران عمومی فیلم"
    )

    companion object {
        // Only a JSONException is caught here, and it becomes an empty fixture plus one
        // diagnostic. IO errors pass to the caller, and the finally block always closes the
        // stream.
        fun loadFixture(context: Context): PeopleDiscoveryParseResult {
            val input = context.resources.openRawResource(R.raw.people_discovery_fixture)
            return try {
                PeopleDiscoveryFixtureParser.parse(input)
            } catch (exception: JSONException) {
                Log.e("PeopleDiscoveryFixture", "The bundled fixture is malformed. Safe empty people/discovery data will be used.", exception)
                PeopleDiscoveryParseResult(PeopleDiscoveryFixture.Empty, listOf(exception.message ?: "Malformed fixture."))
            } finally {
                input.close()
            }
        }

        // Catches any exception, including a failure to open the resource, and returns a fallback
        // fixture whose lists are all empty. On success, only the fixture part of the parse result
        // is kept.
        fun loadSocialFixture(context: Context): SocialCinemaFixture = try {
            val input = context.resources.openRawResource(R.raw.social_cinema_fixture)
            try {
                SocialCinemaFixtureParser.parse(input).fixture
            } finally {
                input.close()
            }
        } catch (_: Exception) {
            // Falls back to a minimal fixture when the bundled one can't be read.
            SocialCinemaFixture(
                profile = SocialProfileModel(
                "demo-me", "demo_viewer", "alex", "دیدار", "منتقد و مکتشف سینمای عمومی",
                listOf("درام", "شگفت‌انگیز"), listOf("واقعیت"), "نوستالژی نقش نجات است", "سینما"
                ),
                profiles = emptyList(),
                similarPeople = emptyList(),
                broadPeople = emptyList(),
                trendingUserUids = emptyList(),
                followingUserUids = emptyList(),
                profileActivity = emptyList(),
                followingActivity = emptyList(),
                socialReviews = emptyList(),
                titleContexts = emptyList(),
                publicRooms = emptyList(),
                publicPlaylists = emptyList()
            )
        }
    }
}
