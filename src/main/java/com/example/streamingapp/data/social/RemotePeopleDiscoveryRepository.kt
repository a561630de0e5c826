/*
 * Wraps a remote API for people discovery, following, public watch sessions, live groups,
 * playlists and profile pages, and maps its responses into domain models. Most methods make one
 * API call and pass each item through its `normalizedForPresentation` step before returning it. A
 * few methods do more: they page through results until the server reports no more, filter results
 * on the client, or run a second call after a join to find the joined item. Methods that create
 * something send a new random UUID as an idempotency key on every call. Feed invalidations come
 * from an optional chat client; without one, nothing is ever emitted.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.data.chat.ChatInvalidationClient
import com.example.streamingapp.domain.model.social.CompatiblePerson
import com.example.streamingapp.domain.model.social.DiscoveryActivityPage
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.IncomingFollowRequest
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.domain.model.social.PeopleFilters
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.domain.model.social.PublicLiveSession
import com.example.streamingapp.domain.model.social.PublicWatchSession
import com.example.streamingapp.domain.model.social.SocialGroupSummary
import com.example.streamingapp.domain.model.social.SocialIdentityInput
import com.example.streamingapp.domain.model.social.SocialPeoplePage
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem
import com.example.streamingapp.domain.model.social.SocialReviewSummary
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.domain.model.social.WatchSessionMessage
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.flow.emptyFlow
import retrofit2.HttpException
import java.util.UUID
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.SocialPagination
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.model.social.SocialReviewFeedContext
import com.example.streamingapp.domain.model.social.TitleSocialPreview

/**
 * The repository holds no cache or mutable state; every call goes to `api`, so call order matters
 * only where one method calls another, as the join methods do.
 */
class RemotePeopleDiscoveryRepository(
    private val api: PeopleDiscoveryApi,
    private val invalidations: ChatInvalidationClient? = null
) : PeopleDiscoveryRepository {
    /**
     * With no invalidation client the returned flow is empty and completes at once, so collectors
     * never get an update and never wait.
     */
    override fun observeInvalidations() =
        invalidations?.observeFeeds() ?: emptyFlow()
    /**
     * Each card is normalized first and then copied into a `CompatiblePerson`. A null match tier
     * becomes 4 and a null strength label becomes the fixed fallback string, so the result always
     * has non-null values for both.
     */
    override suspend fun getCompatiblePeople(filters: PeopleFilters) =
        api.similarPeople().data.map(SocialPersonCard::normalizedForPresentation)
            .map { CompatiblePerson(
                publicUserUid = it.userUid,
                displayName = it.displayName,
                avatarUrl = it.avatarUrl,
                reasonLabel = it.reasonLabel,
                username = it.username,
                isOnline = it.isOnline,
                representativeTitles = it.representativeTitles,
                matchTier = it.matchTier ?: 4,
                strengthLabel = it.strengthLabel ?: "کشف بیشتر",
                commonFollowingCount = it.commonFollowingCount,
                commonFollowersCount = it.commonFollowersCount
            ) }
    override suspend fun getTrendingPeople(filters: PeopleFilters) =
        api.trendingPeople(filters.query()).data.map(SocialPersonCard::normalizedForPresentation)
    override suspend fun getPeopleFilterOptions() = api.peopleFilterOptions()
    /**
     * Returns one page of activity with the server's pagination passed through unchanged, so the
     * caller asks for the next page using that pagination.
     */
    override suspend fun getDiscoveryActivity(
        scope: String,
        page: Int,
        filters: PeopleFilters
    ): DiscoveryActivityPage {
        // Filters are only sent for the public feed.
        val query = if (scope == "public") filters.query() else emptyMap()
        val response = api.discoveryActivity(scope, page, query)
        return DiscoveryActivityPage(
            data = response.data.map { it.activity().normalizedForPresentation() },
            pagination = response.pagination
        )
    }

    /**
     * Asks the public activity feed for one user's items, then also drops any returned item whose
     * actor is someone else. A page may therefore hold fewer items than the server sent, while the
     * pagination still describes the server's page.
     */
    override suspend fun getProfileActivity(userUid: String, page: Int): DiscoveryActivityPage {
        val response = api.discoveryActivity(
            scope = "public",
            page = page,
            filters = mapOf("actorUid" to userUid)
        )
        val data = response.data
            .map { it.activity().normalizedForPresentation() }
            .filter { it.actor.userUid == userUid }
        return DiscoveryActivityPage(
            data = data,
            pagination = response.pagination
        )
    }

    override suspend fun reactToActivity(
        activityUid: String,
        scope: String,
        liked: Boolean
    ) = api.reactToActivity(activityUid, ActivityReactionBody(scope, liked))

    override suspend fun deleteActivityComment(activityUid: String) {
        api.deleteActivityComment(activityUid)
    }

    /**
     * Turns filters into query parameters. Flags that are off are left out rather than sent as
     * "0". Genres become indexed keys; for example, online on and genres ["a", "b"] give
     * {online=1, genres[0]=a, genres[1]=b}. An empty genre list adds no keys.
     */
    private fun PeopleFilters.query() = buildMap {
        if (online) put("online", "1")
        if (currentlyWatching) put("currentlyWatching", "1")
        if (acceptingRequests) put("acceptingRequests", "1")
        genres.forEachIndexed { index, value -> put("genres[$index]", value) }
    }
    override suspend fun getRecommendedGroups() = api.groups().data.map { it.group() }
    override suspend fun getTrendingGroups() = api.trendingGroups().data.map { it.group() }
    /**
     * Groups without a live session are dropped. Each live session is built with its group's name,
     * so only groups that are live right now appear.
     */
    override suspend fun getLiveGroups() = api.liveGroups().data.mapNotNull { item -> item.liveSession?.live(item.name) }
    override suspend fun getOnlineWatchers() = api.watchers().data.map { it.watcher() }
    override suspend fun joinPublicWatchDirectly(sessionPublicUid: String) = api.joinDirectly(sessionPublicUid)
    override suspend fun getActiveWatchChats() = api.activeWatchChats().data
    override suspend fun getInAppNotifications() = api.inAppNotifications().data
    override suspend fun markInAppNotificationRead(notificationUid: String) {
        api.readInAppNotification(notificationUid)
    }
    /**
     * Joins the group, then reloads the live groups and returns the one with the matching uid. If
     * that group is not live after the join, `first` throws NoSuchElementException, even though
     * the join request itself succeeded.
     */
    override suspend fun joinPublicGroup(groupPublicUid: String): PublicLiveSession {
        api.joinGroup(groupPublicUid)
        return getLiveGroups().first { it.groupPublicUid == groupPublicUid }
    }
    /**
     * Like `joinPublicGroup`, but it looks in the recommended list and accepts a match on either
     * `groupPublicUid` or `publicUid`. If neither matches, it throws NoSuchElementException.
     */
    override suspend fun joinRecommendedGroup(groupPublicUid: String): PublicGroupDiscovery {
        api.joinGroup(groupPublicUid)
        return getRecommendedGroups().first { it.groupPublicUid == groupPublicUid || it.publicUid == groupPublicUid }
    }
    override suspend fun getPublicLiveMessages(groupPublicUid: String) =
        api.liveMessages(groupPublicUid).data.map { it.message() }
    override suspend fun sendPublicLiveMessage(groupPublicUid: String, content: String) =
        api.sendLiveMessage(groupPublicUid, RemoteSendMessage(content = content)).message()
    /**
     * Every call creates a new UUID idempotency key, so calling this twice sends two requests with
     * different keys.
     */
    override suspend fun sendWatchRequest(sessionPublicUid: String) =
        api.requestWatch(sessionPublicUid, IdempotencyBody(UUID.randomUUID().toString()))
    override suspend fun cancelWatchRequest(requestUid: String) = api.cancelWatchRequest(requestUid)
    override suspend fun getIncomingWatchRequests(sessionPublicUid: String) =
        api.incomingWatchRequests(sessionPublicUid).items
    override suspend fun acceptIncomingWatchRequest(requestUid: String) =
        api.acceptWatchRequest(requestUid)
    override suspend fun rejectIncomingWatchRequest(requestUid: String) =
        api.rejectWatchRequest(requestUid)
    override suspend fun acceptWatchRequestForDemo(sessionPublicUid: String): PairedWatchDestination {
        error("Acceptance is delivered through the authenticated realtime user channel")
    }
    override suspend fun getSocialProfile() = api.socialProfile()
    override suspend fun validateSocialIdentity(input: SocialIdentityInput) =
        api.validateSocialIdentity(input)
    override suspend fun updateSocialProfile(profile: SocialProfile) =
        api.updateSocialProfile(profile)
    /**
     * The last body argument is a new UUID made on each call, so each call to this method counts
     * as a separate create request.
     */
    override suspend fun createPublicWatchSession(titlePublicUid: String, contentType: String, positionMs: Long, playbackState: String) = api.createSession(
        CreatePublicWatchBody(titlePublicUid, contentType, true, positionMs, playbackState, UUID.randomUUID().toString())
    )
    /**
     * Sends the playback position, state and a caller-supplied sequence number.
     * `keepPublicWatchAlive` uses the same endpoint with only the keep-alive flag added.
     */
    override suspend fun heartbeat(sessionPublicUid: String, positionMs: Long, playbackState: String, sequence: Long) =
        api.heartbeat(sessionPublicUid, HeartbeatBody(positionMs, playbackState, sequence))
    override suspend fun keepPublicWatchAlive(
        sessionPublicUid: String,
        positionMs: Long,
        playbackState: String,
        sequence: Long
    ) = api.heartbeat(
        sessionUid = sessionPublicUid,
        body = HeartbeatBody(
            positionMs = positionMs,
            playbackState = playbackState,
            sequence = sequence,
            keepAlive = true
        )
    )
    override suspend fun closePublicWatchSession(sessionPublicUid: String) {
        api.closeSession(sessionPublicUid)
    }
    override suspend fun getPublicWatchSession(sessionPublicUid: String) = api.session(sessionPublicUid)
    /**
     * Asks for the session under the path value "self". A 404 means the user has no session and
     * becomes null; any other HTTP error is rethrown to the caller.
     */
    override suspend fun getOwnPublicWatchSession(): PublicWatchSession? =
        try {
            api.session("self")
        } catch (error: HttpException) {
            if (error.code() == 404) null else throw error
        }
    /**
     * Returns the messages after the given cursor together with the server's next cursor. The
     * caller passes that cursor back as `after` on the next call to read further messages.
     */
    override suspend fun getWatchSessionMessages(sessionPublicUid: String, after: Long): Pair<List<WatchSessionMessage>, Long> =
        api.watchMessages(sessionPublicUid, after).let { response ->
            response.items.map { it.message() } to response.nextCursor
        }
    override suspend fun getBroadPeople() = api.broadPeople().data.map(SocialPersonCard::normalizedForPresentation)
    override suspend fun getIncomingFollowRequests() =
        api.incomingFollowRequests().data.map(IncomingFollowRequest::normalizedForPresentation)
    override suspend fun acceptFollowRequest(followUid: String) =
        api.acceptFollowRequest(followUid)
    override suspend fun rejectFollowRequest(followUid: String) =
        api.rejectFollowRequest(followUid)
    override suspend fun getPublicPlaylists() = api.publicPlaylists().data.map(SocialPlaylistSummary::normalizedForPresentation)
    override suspend fun getReviewFeed() = api.reviewFeed().data.map(SocialReviewFeedItem::normalizedForPresentation)

    /**
     * Unlike the paged overload, this reads every review feed page of 50 until `hasMore` is false.
     * It keeps only reviews written by the given user, so the time it takes grows with the size of
     * the whole feed, not with that user's reviews.
     */
    override suspend fun getProfileActivity(userUid: String): List<SocialReviewFeedItem> {
        val result = mutableListOf<SocialReviewFeedItem>()
        var page = 1
        do {
            val response = api.reviewFeed(page = page, pageSize = 50)
            result += response.data
                .map(SocialReviewFeedItem::normalizedForPresentation)
                .filter { it.author.userUid == userUid }
            page += 1
        } while (response.pagination.hasMore)
        return result
    }
    override suspend fun getPublicPlaylist(playlistUid: String) =
        api.publicPlaylist(playlistUid).normalizedForPresentation()
    override suspend fun getPublicPlaylist(playlistUid: String, sessionId: String) =
        api.publicPlaylist(playlistUid, sessionId = sessionId).normalizedForPresentation()
    override suspend fun getPublicPlaylistPage(
        playlistUid: String,
        sessionId: String,
        page: Int
    ) = api.publicPlaylist(
        playlistUid = playlistUid,
        sessionId = sessionId,
        page = page
    ).normalizedForPresentation()
    override suspend fun removePlaylistItem(playlistUid: String, titleUid: String) {
        api.removePlaylistItem(playlistUid, titleUid)
    }
    override suspend fun ratePlaylist(playlistUid: String, rating: Int) =
        api.ratePlaylist(playlistUid, PlaylistRatingBody(rating))
    override suspend fun reactToPlaylist(playlistUid: String, reaction: String) =
        api.reactToPlaylist(playlistUid, PlaylistReactionBody(reaction))
    override suspend fun togglePlaylistSave(playlistUid: String) =
        api.togglePlaylistSave(playlistUid)

    override suspend fun recordPlaylistView(playlistUid: String, sessionId: String) =
        api.recordPlaylistView(playlistUid, PlaylistViewBody(sessionId))

    override suspend fun recordPlaylistPlay(playlistUid: String, titleUid: String) =
        api.recordPlaylistPlay(playlistUid, PlaylistPlayBody(titleUid))
    override suspend fun recordPlaylistPlayAttributed(
        playlistUid: String,
        titleUid: String,
        sessionId: String
    ) = api.recordPlaylistPlay(playlistUid, PlaylistPlayBody(titleUid, sessionId))

    override suspend fun recordPlaylistEntry(
        playlistUid: String,
        titleUid: String,
        entryType: String,
        sessionId: String
    ) {
        api.recordPlaylistEntry(
            playlistUid,
            PlaylistEntryBody(titleUid, entryType, sessionId)
        )
    }
    /**
     * A null parent posts a top-level comment; otherwise it posts a reply under that comment. Both
     * paths return only the created comment from the response.
     */
    override suspend fun addPlaylistComment(playlistUid: String, body: String, parentCommentUid: String?) =
        if (parentCommentUid == null) {
            api.createPlaylistComment(playlistUid, PlaylistCommentBody(body)).comment
        } else {
            api.replyToPlaylistComment(playlistUid, parentCommentUid, PlaylistCommentBody(body)).comment
        }
    override suspend fun getPlaylistComments(playlistUid: String, page: Int, pageSize: Int) =
        api.playlistComments(playlistUid, page, pageSize)
    override suspend fun ratePlaylistComment(playlistUid: String, commentUid: String, rating: Int) =
        api.ratePlaylistComment(playlistUid, commentUid, PlaylistRatingBody(rating))
    override suspend fun addPlaylistCreatorPost(playlistUid: String, body: String, titleUid: String?) =
        api.createPlaylistCreatorPost(playlistUid, PlaylistCreatorPostBody(body, titleUid)).creatorPost
    override suspend fun reactToPlaylistCreatorPost(playlistUid: String, postUid: String, reaction: String) =
        api.reactToPlaylistCreatorPost(playlistUid, postUid, PlaylistReactionBody(reaction))
    override suspend fun addPlaylistCreatorPostComment(playlistUid: String, postUid: String, body: String) =
        api.commentOnPlaylistCreatorPost(playlistUid, postUid, PlaylistCommentBody(body)).comment
    override suspend fun getFollowingActivity() = api.followingActivity().data.map(FollowingActivityItem::normalizedForPresentation)

    override suspend fun replyToFollowingActivity(activityUid: String, body: String) {
        api.replyToFollowingActivity(activityUid, FollowingActivityReplyBody(body))
    }

    /**
     * Picks how to reply from the activity type and the ids in its context. A missing context, or
     * a missing id that the chosen type needs, throws IllegalArgumentException from
     * `requireNotNull`. Liked playlists and unknown types throw IllegalStateException, and no
     * request is made in those cases.
     */
    override suspend fun replyToDiscoveryActivity(activity: FollowingActivityItem, body: String) {
        val context = requireNotNull(activity.context) { "این فعالیت قابل پاسخ نیست" }
        when (activity.type) {
            "PLAYLIST_LIKED" ->
                throw IllegalStateException("لایک پلی‌لیست قابل پاسخ نیست")

            "PLAYLIST_PUBLISHED" ->
                addPlaylistComment(requireNotNull(context.playlistUid), body, null)

            "REVIEW_CREATED" ->
                api.replyToTitleReviewFromActivity(
                    titleUid = requireNotNull(context.titleUid),
                    commentUid = requireNotNull(context.commentUid),
                    body = FollowingActivityReplyBody(body)
                ).close()

            "REVIEW_REPLY_CREATED" ->
                api.replyToTitleReviewFromActivity(
                    titleUid = requireNotNull(context.titleUid),
                    commentUid = requireNotNull(context.commentUid),
                    body = FollowingActivityReplyBody(body)
                ).close()

            "PLAYLIST_CREATOR_POST" ->
                addPlaylistCreatorPostComment(
                    playlistUid = requireNotNull(context.playlistUid),
                    postUid = requireNotNull(context.creatorPostUid),
                    body = body
                )

            "PLAYLIST_CREATOR_POST_COMMENT",
            "PLAYLIST_COMMENT_CREATED",
            "PLAYLIST_COMMENT_REPLY" ->
                addPlaylistComment(
                    playlistUid = requireNotNull(context.playlistUid),
                    body = body,
                    parentCommentUid = requireNotNull(context.commentUid)
                )

            else -> throw IllegalStateException("این فعالیت قابل پاسخ نیست")
        }
    }
    override suspend fun getCanonicalProfile(userUid: String) =
        api.canonicalProfile(userUid).normalizedForPresentation()
    /**
     * Uses the server's total item count from the pagination, so the count covers all pages even
     * though only the first page is fetched.
     */
    override suspend fun getProfileWatchedCount(userUid: String) =
        api.profileWatchHistory(userUid).pagination.totalItems

    /**
     * Reads every page of the user's playlists and counts the distinct ones whose visibility is
     * "PUBLIC".
     */
    override suspend fun getPublicPlaylistCount(userUid: String): Int {
        val playlists = linkedMapOf<String, SocialPlaylistSummary>()
        var page = 1
        do {
            val response = api.profilePlaylists(userUid, page)
            val previousSize = playlists.size
            // Keying by `playlistUid` means a playlist that shows up on two pages is stored and
            // counted once.
            response.data.forEach { playlist -> playlists[playlist.playlistUid] = playlist }
            val hasMore = response.pagination.hasMore
            // Stops paging if the server says more pages remain but the page added no new
            // playlist. For example, if page 2 repeats page 1's three playlists, the size stays at
            // 3 and the check throws IllegalStateException instead of looping forever. The last
            // page, where `hasMore` is false, may add nothing.
            check(!hasMore || playlists.size > previousSize) {
                "Playlist pagination did not advance"
            }
            page += 1
        } while (hasMore)
        return playlists.values.count { playlist ->
            playlist.visibility == "PUBLIC"
        }
    }

    /**
     * Only the first page of history is read. When a title appears more than once, only its first
     * entry is kept.
     */
    override suspend fun getProfileWatchHistory(userUid: String) =
        api.profileWatchHistory(userUid).data
            .map(SocialWatchedTitle::normalizedForPresentation)
            .distinctBy { it.titlePublicUid }
    override suspend fun getProfileRatings(userUid: String) =
        api.profileRatings(userUid).data.map(SocialTitleInteraction::normalizedForPresentation)
    override suspend fun getProfileReactions(userUid: String) =
        api.profileReactions(userUid).data.map(SocialTitleInteraction::normalizedForPresentation)
    override suspend fun getProfileReviews(userUid: String) =
        api.profileReviews(userUid).data.map(SocialReviewSummary::normalizedForPresentation)
    override suspend fun getProfilePlaylists(userUid: String) =
        api.profilePlaylists(userUid).data.map(SocialPlaylistSummary::normalizedForPresentation)
    override suspend fun getProfileFollowers(userUid: String) =
        api.profileFollowers(userUid).data.map(SocialPersonCard::normalizedForPresentation)
    override suspend fun getProfileFollowing(userUid: String) =
        api.profileFollowing(userUid).data.map(SocialPersonCard::normalizedForPresentation)
    override suspend fun cancelChatRequest(userUid: String) = api.cancelChatRequest(userUid)
    /**
     * `direction` is passed to the API unchanged. The page's people are normalized, and the
     * pagination comes back as the server sent it.
     */
    override suspend fun getProfilePeoplePage(
        userUid: String,
        direction: String,
        page: Int
    ): SocialPeoplePage {
        val response = api.profilePeoplePage(userUid, direction, page)
        return SocialPeoplePage(
            response.data.map(SocialPersonCard::normalizedForPresentation),
            response.pagination
        )
    }
    override suspend fun removeFollower(userUid: String) = api.removeFollower(userUid)
    override suspend fun getProfileGroups(userUid: String) =
        api.profileGroups(userUid).data.map(SocialGroupSummary::normalizedForPresentation)
    override suspend fun searchPeople(query: String) = api.searchPeople(query).data.map(SocialPersonCard::normalizedForPresentation)
    /**
     * As with the other create calls, each follow request gets its own new UUID idempotency key.
     */
    override suspend fun follow(userUid: String) = api.follow(userUid, IdempotencyBody(UUID.randomUUID().toString()))
    override suspend fun unfollow(userUid: String) = api.unfollow(userUid)
    override suspend fun sendChatRequest(userUid: String) = api.chatRequest(userUid, IdempotencyBody(UUID.randomUUID().toString()))
    /**
     * Returns only the public uid of the direct chat, not the full chat object.
     */
    override suspend fun openDirectChat(userUid: String) = api.directChat(userUid).publicUid
    override suspend fun getTitleSocialContext(titleUid: String) = api.titleSocialContext(titleUid)
    override suspend fun getReview(reviewUid: String) =
        api.review(reviewUid)
    override suspend fun getReviewLikers(reviewUid: String) = api.reviewLikes(reviewUid).data
}

/*
 * Turns social models whose fields may be null or blank into copies that a screen can render
 * without null checks. Nullable strings become empty strings or fixed fallback labels, nullable
 * lists become empty lists, and missing pagination or preview sections get default instances. Each
 * extension builds a new object through the data class copy and leaves the receiver untouched.
 * Composite models call the normalizers of their children, so one call on a profile or feed item
 * also fixes its nested titles, person cards, posters and previews.
 */
/**
 * Only the playlist's own fields and list containers are filled; items, comments, posts and other
 * list elements pass through as they are, unlike the summary normalizer, which also fixes nested
 * poster and avatar entries. A blank visibility falls back to "PRIVATE" here, whereas the summary
 * falls back to "PUBLIC".
 */
fun SocialPlaylistDetail.normalizedForPresentation(): SocialPlaylistDetail = copy(
    playlistUid = playlistUid.orEmpty(),
    title = title.orEmpty().ifBlank { "پلی\u200cلیست بدون عنوان" },
    visibility = visibility.orEmpty().ifBlank { "PRIVATE" },
    ratingDistribution = ratingDistribution.orEmpty(),
    posterPreviews = posterPreviews.orEmpty(),
    comments = comments.orEmpty(),
    commentsPagination = commentsPagination ?: SocialPagination(),
    creatorPosts = creatorPosts.orEmpty(),
    items = items.orEmpty(),
    pagination = pagination ?: SocialPagination(),
    cardPosters = cardPosters.orEmpty(),
    creatorPostPreviews = creatorPostPreviews.orEmpty(),
    commentPreviews = commentPreviews.orEmpty(),
    engagementAvatars = engagementAvatars.orEmpty(),
)

fun SocialPlaylistSummary.normalizedForPresentation(): SocialPlaylistSummary {
    // Nulls are dropped and each entry is trimmed before blank ones are filtered out, so [" Drama
    // ", null, "   "] becomes ["Drama"].
    val normalizedRotatingTexts = rotatingTexts.orEmpty().mapNotNull { it?.trim() }.filter { it.isNotEmpty() }
    return copy(
    playlistUid = playlistUid.orEmpty(),
    title = title.orEmpty().ifBlank { "پلی\u200cلیست بدون عنوان" },
    visibility = visibility.orEmpty().ifBlank { "PUBLIC" },
    rotatingTexts = normalizedRotatingTexts,
    posterPreviews = posterPreviews.orEmpty().map {
        // Poster previews keep their other fields; only the uid and url are made non-null.
        it.copy(titleUid = it.titleUid.orEmpty(), posterUrl = it.posterUrl.orEmpty())
    },
    cardPosters = cardPosters.orEmpty().map {
        // Card posters also get the generic untitled label when their title is blank, on top of
        // the non-null uid and url.
        it.copy(
            titleUid = it.titleUid.orEmpty(),
            title = it.title.orEmpty().ifBlank { "بدون عنوان" },
            posterUrl = it.posterUrl.orEmpty(),
        )
    },
    creatorPostPreviews = creatorPostPreviews.orEmpty(),
    commentPreviews = commentPreviews.orEmpty(),
    engagementAvatars = engagementAvatars.orEmpty().map {
        // Each engagement avatar gets a non-null uid and url, and the generic user label when its
        // name is blank.
        it.copy(
            userUid = it.userUid.orEmpty(),
            displayName = it.displayName.orEmpty().ifBlank { "کاربر سینمایی" },
            avatarUrl = it.avatarUrl.orEmpty(),
        )
    },
    )
}

/**
 * Blank content type defaults to "movie". Person cards, compatible people and profiles all run
 * their representative titles through this.
 */
fun DiscoveryTitle.normalizedForPresentation(): DiscoveryTitle = copy(
    publicUid = publicUid.orEmpty(),
    title = title.orEmpty().ifBlank { "بدون عنوان" },
    contentType = contentType.orEmpty().ifBlank { "movie" },
    posterUrl = posterUrl.orEmpty(),
    originalTitle = originalTitle.orEmpty(),
)

/**
 * Missing visibility and access fall back to "PRIVATE" and "LOCKED", while a missing follow policy
 * falls back to "ENABLED".
 */
fun SocialPersonCard.normalizedForPresentation(): SocialPersonCard = copy(
    userUid = userUid.orEmpty(),
    displayName = displayName.orEmpty().ifBlank { "کاربر سینمایی" },
    avatarUrl = avatarUrl.orEmpty(),
    profileVisibility = profileVisibility.orEmpty().ifBlank { "PRIVATE" },
    followPolicy = followPolicy.orEmpty().ifBlank { "ENABLED" },
    access = access.orEmpty().ifBlank { "LOCKED" },
    reasonLabel = reasonLabel.orEmpty().ifBlank { "پیشنهاد سینمایی" },
    representativeTitles = representativeTitles.orEmpty().map { it.normalizedForPresentation() },
)

/**
 * Same treatment as a person card, but with its own reason fallback and without visibility, follow
 * or access fields.
 */
fun CompatiblePerson.normalizedForPresentation(): CompatiblePerson = copy(
    publicUserUid = publicUserUid.orEmpty(),
    displayName = displayName.orEmpty().ifBlank { "کاربر سینمایی" },
    avatarUrl = avatarUrl.orEmpty(),
    reasonLabel = reasonLabel.orEmpty().ifBlank { "سلیقه سینمایی مشابه" },
    representativeTitles = representativeTitles.orEmpty().map { it.normalizedForPresentation() },
)

/**
 * The request uid becomes an empty string when absent.
 */
fun IncomingFollowRequest.normalizedForPresentation(): IncomingFollowRequest = copy(
    followRequestUid = followRequestUid.orEmpty(),
    userUid = userUid.orEmpty(),
    displayName = displayName.orEmpty().ifBlank { "کاربر سینمایی" },
    avatarUrl = avatarUrl.orEmpty(),
)

/**
 * A missing actor is replaced by the placeholder card, so every activity row has a person to
 * render.
 */
fun FollowingActivityItem.normalizedForPresentation(): FollowingActivityItem = copy(
    activityUid = activityUid.orEmpty(),
    type = type.orEmpty().ifBlank { "activity" },
    actor = actor?.normalizedForPresentation() ?: emptySocialPersonCard(),
)

/**
 * When context is null, a default context is built and then passed through the same copy, so both
 * paths apply identical fallbacks. The posters of a null context become an empty list.
 */
fun SocialReviewFeedItem.normalizedForPresentation(): SocialReviewFeedItem = copy(
    reviewUid = reviewUid.orEmpty(),
    kind = kind.orEmpty().ifBlank { "REVIEW" },
    body = body.orEmpty(),
    author = author?.normalizedForPresentation() ?: emptySocialPersonCard(),
    context = (context ?: SocialReviewFeedContext(
        type = "MOVIE",
        label = "نقد سینمایی",
        title = "بدون عنوان",
    )).copy(
        type = context?.type.orEmpty().ifBlank { "MOVIE" },
        label = context?.label.orEmpty().ifBlank { "نقد سینمایی" },
        title = context?.title.orEmpty().ifBlank { "بدون عنوان" },
        posters = context?.posters.orEmpty().map {
            // Each context poster gets the untitled label when its title is blank.
            it.copy(
                titleUid = it.titleUid.orEmpty(),
                title = it.title.orEmpty().ifBlank { "بدون عنوان" },
                posterUrl = it.posterUrl.orEmpty(),
            )
        },
    ),
)

/**
 * Placeholder for absent actors and authors: an empty uid and the generic user label, with every
 * other field left at the constructor defaults.
 */
private fun emptySocialPersonCard(): SocialPersonCard = SocialPersonCard(
    userUid = "",
    displayName = "کاربر سینمایی",
)

/**
 * Representative titles are deduplicated by uid after normalization, so all titles whose uid was
 * null collapse into one entry with an empty uid. Recently watched entries with no timestamp sort
 * as 0, the oldest. For example, A@100, B@null, A@300 sorts to A@300, A@100, B and deduplicates to
 * A@300, B. Missing review and playlist sections become default TitleSocialPreview instances.
 */
fun CanonicalSocialProfile.normalizedForPresentation(): CanonicalSocialProfile = copy(
    userUid = userUid.orEmpty(),
    displayName = displayName.orEmpty().ifBlank { "کاربر سینمایی" },
    avatarUrl = avatarUrl.orEmpty(),
    profileVisibility = profileVisibility.orEmpty().ifBlank { "PRIVATE" },
    followPolicy = followPolicy.orEmpty().ifBlank { "ENABLED" },
    access = access.orEmpty().ifBlank { "LOCKED" },
    representativeTitles = representativeTitles.orEmpty().map { it.normalizedForPresentation() }.distinctBy { it.publicUid },
    sharedTitles = sharedTitles.orEmpty().map { it.normalizedForPresentation() },
    // Newest first, so only the latest watch of each title is kept
    recentlyWatched = recentlyWatched.orEmpty()
        .map { it.normalizedForPresentation() }
        .sortedByDescending { it.lastWatchedAt ?: 0L }
        .distinctBy { it.titlePublicUid },
    ratingsPreview = ratingsPreview.orEmpty().map { it.normalizedForPresentation() },
    reactionsPreview = reactionsPreview.orEmpty().map { it.normalizedForPresentation() },
    reviews = reviews?.let { section ->
        section.copy(preview = section.preview.orEmpty().map { it.normalizedForPresentation() })
    } ?: TitleSocialPreview(),
    playlists = playlists?.let { section ->
        section.copy(preview = section.preview.orEmpty().map { it.normalizedForPresentation() })
    } ?: TitleSocialPreview(),
)

/**
 * A null title uid becomes an empty string before the profile deduplicates recently watched
 * entries by it, so all such entries share one key.
 */
fun SocialWatchedTitle.normalizedForPresentation(): SocialWatchedTitle = copy(
    titlePublicUid = titlePublicUid.orEmpty(),
    contentType = contentType.orEmpty().ifBlank { "movie" },
    title = title.orEmpty().ifBlank { "بدون عنوان" },
    posterUrl = posterUrl.orEmpty(),
)

/**
 * Only the uid and title are filled; other interaction fields pass through unchanged.
 */
fun SocialTitleInteraction.normalizedForPresentation(): SocialTitleInteraction = copy(
    titleUid = titleUid.orEmpty(),
    title = title.orEmpty().ifBlank { "بدون عنوان" },
)

/**
 * The body becomes an empty string when absent, so it can be shown directly.
 */
fun SocialReviewSummary.normalizedForPresentation(): SocialReviewSummary = copy(
    reviewUid = reviewUid.orEmpty(),
    titleUid = titleUid.orEmpty(),
    title = title.orEmpty().ifBlank { "بدون عنوان" },
    body = body.orEmpty(),
)

/**
 * A blank group name falls back to the generic group label.
 */
fun SocialGroupSummary.normalizedForPresentation(): SocialGroupSummary = copy(
    groupUid = groupUid.orEmpty(),
    name = name.orEmpty().ifBlank { "گروه سینمایی" },
)
