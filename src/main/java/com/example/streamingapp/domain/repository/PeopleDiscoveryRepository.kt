/*
 * Declares one suspend-based contract for the app's social features: profiles, people discovery,
 * reviews, playlists and their engagement, groups and live chat, follows, notifications and public
 * watch sessions. An implementation must supply the abstract members. The rest have defaults that
 * return empty or null values, do nothing, throw, or delegate to another member, so a minimal
 * implementation still works while optional features report nothing or fail with an exception.
 * Several defaults chain: session-aware or paged variants fall back to simpler calls. Overriding
 * only the simpler member therefore also changes what the variant returns.
 */
package com.example.streamingapp.domain.repository

import com.example.streamingapp.domain.model.social.ActiveWatchChat
import com.example.streamingapp.domain.model.social.ActivityReaction
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.CommentRating
import com.example.streamingapp.domain.model.social.CompatiblePerson
import com.example.streamingapp.domain.model.social.CreatorPostEngagement
import com.example.streamingapp.domain.model.social.DiscoveryActivityPage
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.InAppNotification
import com.example.streamingapp.domain.model.social.IncomingFollowRequest
import com.example.streamingapp.domain.model.social.IncomingWatchRequest
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.domain.model.social.PeopleFilterOptions
import com.example.streamingapp.domain.model.social.PeopleFilters
import com.example.streamingapp.domain.model.social.PlaylistCommentsPage
import com.example.streamingapp.domain.model.social.PlaylistEngagement
import com.example.streamingapp.domain.model.social.PlaylistMetrics
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.domain.model.social.PublicLiveMessage
import com.example.streamingapp.domain.model.social.PublicLiveSession
import com.example.streamingapp.domain.model.social.PublicWatchSession
import com.example.streamingapp.domain.model.social.SocialGroupSummary
import com.example.streamingapp.domain.model.social.SocialIdentityInput
import com.example.streamingapp.domain.model.social.SocialIdentityValidation
import com.example.streamingapp.domain.model.social.SocialMutationResult
import com.example.streamingapp.domain.model.social.SocialPeoplePage
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistComment
import com.example.streamingapp.domain.model.social.SocialPlaylistCreatorPost
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.model.social.SocialReviewDetail
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem
import com.example.streamingapp.domain.model.social.SocialReviewSummary
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.domain.model.social.TitleSocialContext
import com.example.streamingapp.domain.model.social.WatchRequestResult
import com.example.streamingapp.domain.model.social.WatchSessionMessage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Callers that rely on defaulted members must handle both outcomes of a default: an empty result,
 * or a thrown IllegalStateException or UnsupportedOperationException, depending on the member.
 */
interface PeopleDiscoveryRepository {
    suspend fun getSocialProfile(): SocialProfile
    suspend fun updateSocialProfile(profile: SocialProfile): SocialProfile
    /**
     * Unlike most defaults here, this throws UnsupportedOperationException rather than
     * IllegalStateException, so a catch meant for the other throwing defaults will not trap it.
     */
    suspend fun validateSocialIdentity(input: SocialIdentityInput): SocialIdentityValidation =
        throw UnsupportedOperationException("Social identity validation requires the server")
    /**
     * Returns whatever the no-argument constructor produces, so filter screens get a default
     * option set instead of an error.
     */
    suspend fun getPeopleFilterOptions(): PeopleFilterOptions = PeopleFilterOptions()
    suspend fun getCompatiblePeople(filters: PeopleFilters = PeopleFilters()): List<CompatiblePerson>
    suspend fun getBroadPeople(): List<SocialPersonCard>
    suspend fun searchPeople(query: String): List<SocialPersonCard>
    /**
     * The default ignores the filters and always returns an empty list.
     */
    suspend fun getTrendingPeople(filters: PeopleFilters = PeopleFilters()): List<SocialPersonCard> = emptyList()
    suspend fun getTitleSocialContext(titleUid: String): TitleSocialContext
    suspend fun getReviewFeed(): List<SocialReviewFeedItem>
    suspend fun getReview(reviewUid: String): SocialReviewDetail
    suspend fun getReviewLikers(reviewUid: String): List<SocialPersonCard>
    suspend fun getProfileReviews(userUid: String): List<SocialReviewSummary>
    suspend fun getProfilePlaylists(userUid: String): List<SocialPlaylistSummary>
    suspend fun getProfileRatings(userUid: String): List<SocialTitleInteraction>
    suspend fun getProfileReactions(userUid: String): List<SocialTitleInteraction>
    suspend fun getProfileWatchHistory(userUid: String): List<SocialWatchedTitle>
    suspend fun getProfileFollowers(userUid: String): List<SocialPersonCard>
    suspend fun getProfileFollowing(userUid: String): List<SocialPersonCard>
    suspend fun getProfileGroups(userUid: String): List<SocialGroupSummary>
    /**
     * Null means the count was not supplied, which lets callers tell "unknown" apart from a real
     * zero.
     */
    suspend fun getProfileWatchedCount(userUid: String): Int? = null
    suspend fun getPublicPlaylistCount(userUid: String): Int? = null
    suspend fun getPublicPlaylist(playlistUid: String): SocialPlaylistDetail
    /**
     * The default drops sessionId and delegates to the one-argument overload, so an implementation
     * that overrides only that overload serves both.
     */
    suspend fun getPublicPlaylist(playlistUid: String, sessionId: String): SocialPlaylistDetail = getPublicPlaylist(playlistUid)
    suspend fun getPublicPlaylists(): List<SocialPlaylistSummary>
    /**
     * Fetches the whole review feed and keeps only the items whose author.userUid matches exactly,
     * so it returns an empty list when that user has no items in the feed.
     */
    suspend fun getProfileActivity(userUid: String): List<SocialReviewFeedItem> =
        getReviewFeed().filter { it.author.userUid == userUid }
    /**
     * This paged overload does not reuse the unpaged one above; by default it returns an empty
     * page for every page number.
     */
    suspend fun getProfileActivity(userUid: String, page: Int): DiscoveryActivityPage =
        DiscoveryActivityPage()
    /**
     * Only the exact string "followers" selects followers; any other direction, including a
     * different casing, falls through to following. The page is ignored, so page 1 and page 2 both
     * wrap the same full list.
     */
    suspend fun getProfilePeoplePage(userUid: String, direction: String, page: Int = 1): SocialPeoplePage {
        val all = if (direction == "followers") getProfileFollowers(userUid) else getProfileFollowing(userUid)
        return SocialPeoplePage(all)
    }
    /**
     * Throws by default rather than falling back to getPublicPlaylist, so paging needs an
     * override.
     */
    suspend fun getPublicPlaylistPage(playlistUid: String, sessionId: String, page: Int): SocialPlaylistDetail =
        throw UnsupportedOperationException("Playlist pagination unavailable")
    /**
     * When the caller omits pageSize, pages hold 5 comments.
     */
    suspend fun getPlaylistComments(playlistUid: String, page: Int, pageSize: Int = 5): PlaylistCommentsPage
    /**
     * The filters are ignored. For example, scope "following" with page 1 wraps
     * getFollowingActivity(), while page 2 or any other scope yields a page with an empty list.
     */
    suspend fun getDiscoveryActivity(scope: String, page: Int = 1, filters: PeopleFilters = PeopleFilters()): DiscoveryActivityPage =
        DiscoveryActivityPage(if (scope == "following" && page == 1) getFollowingActivity() else emptyList())
    suspend fun getFollowingActivity(): List<FollowingActivityItem>
    /**
     * Forwards only activityUid and body, so everything else on the activity item is unused by
     * default.
     */
    suspend fun replyToDiscoveryActivity(activity: FollowingActivityItem, body: String) = replyToFollowingActivity(activity.activityUid, body)
    /**
     * The explicit Unit return type keeps the throwing body typed as Unit rather than Nothing,
     * which lets overrides return normally.
     */
    suspend fun deleteActivityComment(activityUid: String): Unit = throw IllegalStateException("Comment removal is unavailable")
    suspend fun getCanonicalProfile(userUid: String): CanonicalSocialProfile
    suspend fun getActiveWatchChats(): List<ActiveWatchChat> = emptyList()
    suspend fun getLiveGroups(): List<PublicLiveSession>
    suspend fun getTrendingGroups(): List<PublicGroupDiscovery> = emptyList()
    suspend fun getRecommendedGroups(): List<PublicGroupDiscovery>
    suspend fun getPublicLiveMessages(groupPublicUid: String): List<PublicLiveMessage>
    suspend fun getInAppNotifications(): List<InAppNotification> = emptyList()
    /**
     * The default returns without doing anything, so no read state is recorded.
     */
    suspend fun markInAppNotificationRead(notificationUid: String) = Unit
    suspend fun joinPublicGroup(groupPublicUid: String): PublicLiveSession
    suspend fun sendPublicLiveMessage(groupPublicUid: String, content: String): PublicLiveMessage
    /**
     * Throws unless overridden, so follower removal has no built-in fallback.
     */
    suspend fun removeFollower(userUid: String): SocialMutationResult =
        throw IllegalStateException("Follower removal unavailable")
    suspend fun ratePlaylist(playlistUid: String, rating: Int): PlaylistEngagement
    suspend fun ratePlaylistComment(playlistUid: String, commentUid: String, rating: Int): CommentRating
    suspend fun joinRecommendedGroup(groupPublicUid: String): PublicGroupDiscovery
    suspend fun reactToPlaylistCreatorPost(
        playlistUid: String,
        postUid: String,
        reaction: String
    ): CreatorPostEngagement
    suspend fun togglePlaylistSave(playlistUid: String): PlaylistEngagement
    suspend fun reactToPlaylist(playlistUid: String, reaction: String): PlaylistEngagement
    suspend fun addPlaylistComment(
        playlistUid: String,
        body: String,
        parentCommentUid: String? = null
    ): SocialPlaylistComment
    suspend fun addPlaylistCreatorPost(
        playlistUid: String,
        body: String,
        titleUid: String? = null
    ): SocialPlaylistCreatorPost
    suspend fun addPlaylistCreatorPostComment(
        playlistUid: String,
        postUid: String,
        body: String
    ): SocialPlaylistComment
    /**
     * The default is a no-op, so entry tracking is silently dropped.
     */
    suspend fun recordPlaylistEntry(
        playlistUid: String,
        titleUid: String,
        entryType: String,
        sessionId: String
    ) = Unit
    /**
     * Records nothing and returns a default-constructed PlaylistMetrics.
     */
    suspend fun recordPlaylistView(playlistUid: String, sessionId: String): PlaylistMetrics =
        PlaylistMetrics()
    /**
     * The sessionId is discarded and the call goes to recordPlaylistPlay, so attribution is lost
     * unless this member is overridden.
     */
    suspend fun recordPlaylistPlayAttributed(
        playlistUid: String,
        titleUid: String,
        sessionId: String
    ): PlaylistMetrics = recordPlaylistPlay(playlistUid, titleUid)
    suspend fun recordPlaylistPlay(playlistUid: String, titleUid: String): PlaylistMetrics
    /**
     * The default is a no-op, so the item stays on the playlist unless an implementation overrides
     * this.
     */
    suspend fun removePlaylistItem(playlistUid: String, titleUid: String) = Unit
    suspend fun getIncomingFollowRequests(): List<IncomingFollowRequest>
    suspend fun follow(userUid: String): SocialMutationResult
    suspend fun unfollow(userUid: String): SocialMutationResult
    suspend fun acceptFollowRequest(followUid: String): SocialMutationResult
    suspend fun rejectFollowRequest(followUid: String): SocialMutationResult
    suspend fun openDirectChat(userUid: String): String
    /**
     * The only non-suspending member; the default flow completes at once without emitting, so
     * collectors finish immediately.
     */
    fun observeInvalidations(): Flow<String> = emptyFlow()
    suspend fun sendWatchRequest(sessionPublicUid: String): WatchRequestResult
    suspend fun getIncomingWatchRequests(sessionPublicUid: String): List<IncomingWatchRequest> = emptyList()
    /**
     * Null stands for "no session", which is the default answer here and for lookups by id.
     */
    suspend fun getOwnPublicWatchSession(): PublicWatchSession? = null
    suspend fun getPublicWatchSession(sessionPublicUid: String): PublicWatchSession? = null
    suspend fun createPublicWatchSession(
        titlePublicUid: String,
        contentType: String,
        positionMs: Long,
        playbackState: String = "playing"
    ): PublicWatchSession
    suspend fun closePublicWatchSession(sessionPublicUid: String)
    /**
     * The second value is the cursor for the next poll. The default returns it unchanged with no
     * messages; for example, after = 42 gives ([], 42), so a polling loop keeps asking from the
     * same point.
     */
    suspend fun getWatchSessionMessages(sessionPublicUid: String, after: Long): Pair<List<WatchSessionMessage>, Long> = emptyList<WatchSessionMessage>() to after
    /**
     * Passes all four arguments straight to heartbeat, so implementing heartbeat alone covers
     * keep-alive.
     */
    suspend fun keepPublicWatchAlive(sessionPublicUid: String, positionMs: Long, playbackState: String, sequence: Long): PublicWatchSession =
        heartbeat(sessionPublicUid, positionMs, playbackState, sequence)
    /**
     * Throws unless overridden, as do the cancel, reject and accept watch-request members below.
     */
    suspend fun joinPublicWatchDirectly(sessionPublicUid: String): PairedWatchDestination =
        throw IllegalStateException("Direct watch entry is unavailable")
    suspend fun cancelWatchRequest(requestUid: String): WatchRequestResult =
        throw IllegalStateException("Watch request cancellation is unavailable")
    suspend fun rejectIncomingWatchRequest(requestUid: String): WatchRequestResult =
        throw IllegalStateException("Watch request rejection is unavailable")
    suspend fun cancelChatRequest(userUid: String): SocialMutationResult =
        throw IllegalStateException("Chat request cancellation unavailable")
    suspend fun getOnlineWatchers(): List<OnlineWatcher>
    suspend fun acceptIncomingWatchRequest(requestUid: String): PairedWatchDestination =
        throw IllegalStateException("Watch request acceptance is unavailable")
    /**
     * Abstract, unlike acceptIncomingWatchRequest, so every implementation must provide this
     * pairing path.
     */
    suspend fun acceptWatchRequestForDemo(sessionPublicUid: String): PairedWatchDestination
    suspend fun heartbeat(sessionPublicUid: String, positionMs: Long, playbackState: String, sequence: Long): PublicWatchSession
    suspend fun sendChatRequest(userUid: String): SocialMutationResult
    /**
     * Throws by default, so reacting to activity needs an override.
     */
    suspend fun reactToActivity(activityUid: String, scope: String, liked: Boolean): ActivityReaction =
        throw IllegalStateException("Activity reactions are unavailable")
    /**
     * Abstract because replyToDiscoveryActivity's default funnels into it.
     */
    suspend fun replyToFollowingActivity(activityUid: String, body: String)
}
