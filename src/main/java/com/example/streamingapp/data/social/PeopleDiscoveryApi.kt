/*
 * Declares the Retrofit service for the app's social features: profiles, people and group
 * discovery, follows, reviews, playlists and their comments, chat, public watch sessions and
 * activity feeds. Retrofit builds the implementation at runtime, and each suspend method becomes
 * one HTTP call. The relative path is resolved against the client's base URL, @Path values fill
 * the template, @Query and @QueryMap values become query parameters, and @Body objects are
 * serialized by the configured converter. The methods share no client-side state. Sequences such
 * as createSession, heartbeat and closeSession are driven by callers. A non-2xx response makes the
 * suspend call throw instead of returning.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.ActivityReaction
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.CommentRating
import com.example.streamingapp.domain.model.social.CreatorPostEngagement
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.domain.model.social.PeopleFilterOptions
import com.example.streamingapp.domain.model.social.PlaylistCommentsPage
import com.example.streamingapp.domain.model.social.PlaylistEngagement
import com.example.streamingapp.domain.model.social.PlaylistMetrics
import com.example.streamingapp.domain.model.social.PublicWatchSession
import com.example.streamingapp.domain.model.social.SocialIdentityInput
import com.example.streamingapp.domain.model.social.SocialIdentityValidation
import com.example.streamingapp.domain.model.social.SocialMutationResult
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.model.social.SocialReviewDetail
import com.example.streamingapp.domain.model.social.TitleSocialContext
import com.example.streamingapp.domain.model.social.WatchRequestResult

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface PeopleDiscoveryApi {
    @GET("profile/social")
    suspend fun socialProfile(): SocialProfile

    /**
     * Sends the whole SocialProfile object as the PATCH body and returns the profile the server
     * sends back, so callers should use the returned value rather than the one they sent.
     */
    @PATCH("profile/social")
    suspend fun updateSocialProfile(@Body profile: SocialProfile): SocialProfile

    /**
     * Posts the identity input for checking and returns a validation result without changing the
     * stored profile through this interface.
     */
    @POST("profile/social/validate")
    suspend fun validateSocialIdentity(@Body input: SocialIdentityInput): SocialIdentityValidation

    @GET("social/profiles/{uid}")
    suspend fun canonicalProfile(@Path("uid") userUid: String): CanonicalSocialProfile

    /**
     * Each map entry becomes its own query parameter, and the default empty map adds none. For
     * example, the map genre to drama yields social/people/trending?genre=drama.
     */
    @GET("social/people/trending")
    suspend fun trendingPeople(
        @QueryMap filters: Map<String, String> = emptyMap(),
    ): SocialPeopleResponse

    /**
     * Retrofit URL-encodes the query text, so spaces and symbols typed by a user are sent safely
     * as the q parameter.
     */
    @GET("social/people/search")
    suspend fun searchPeople(@Query("q") query: String): SocialPeopleResponse

    @GET("social/people/similar")
    suspend fun similarPeople(): SocialPeopleResponse

    @GET("social/people/broad")
    suspend fun broadPeople(): SocialPeopleResponse

    @GET("social/people/filter-options")
    suspend fun peopleFilterOptions(): PeopleFilterOptions

    @GET("social/groups/trending")
    suspend fun trendingGroups(): GroupDiscoveryResponse

    @GET("in-app-notifications")
    suspend fun inAppNotifications(): InAppNotificationsResponse

    @POST("in-app-notifications/{uid}/read")
    suspend fun readInAppNotification(@Path("uid") notificationUid: String)

    @GET("social/follow-requests")
    suspend fun incomingFollowRequests(): IncomingFollowRequestsResponse

    @POST("social/follow-requests/{uid}/accept")
    suspend fun acceptFollowRequest(@Path("uid") followUid: String): SocialMutationResult

    @POST("social/follow-requests/{uid}/reject")
    suspend fun rejectFollowRequest(@Path("uid") followUid: String): SocialMutationResult

    /**
     * Shares the social/profiles/{uid}/follow path with unfollow and is told apart only by the
     * HTTP method. The IdempotencyBody type is also sent by chatRequest and requestWatch.
     */
    @POST("social/profiles/{uid}/follow")
    suspend fun follow(
        @Path("uid") userUid: String,
        @Body body: IdempotencyBody,
    ): SocialMutationResult

    @DELETE("social/profiles/{uid}/follow")
    suspend fun unfollow(@Path("uid") userUid: String): SocialMutationResult

    /**
     * Differs from unfollow only in the last path segment, followers instead of follow, so the
     * same uid targets the opposite side of the relationship.
     */
    @DELETE("social/profiles/{uid}/followers")
    suspend fun removeFollower(@Path("uid") userUid: String): SocialMutationResult

    @GET("social/profiles/{uid}/followers")
    suspend fun profileFollowers(@Path("uid") userUid: String): SocialPeopleResponse

    @GET("social/profiles/{uid}/following")
    suspend fun profileFollowing(@Path("uid") userUid: String): SocialPeopleResponse

    /**
     * Generalizes profileFollowers and profileFollowing with a page. For example, direction
     * followers and page 2 give social/profiles/{uid}/followers?page=2&pageSize=20. The direction
     * string is inserted into the path as given, so it must match a segment the server serves.
     */
    @GET("social/profiles/{uid}/{direction}")
    suspend fun profilePeoplePage(
        @Path("uid") userUid: String,
        @Path("direction") direction: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 20,
    ): SocialPeopleResponse

    /**
     * Both parameters have defaults, so a bare call asks for the first page of 20 reviews.
     */
    @GET("social/reviews/feed")
    suspend fun reviewFeed(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): SocialReviewFeedResponse

    @GET("social/reviews/{uid}")
    suspend fun review(@Path("uid") reviewUid: String): SocialReviewDetail

    @GET("social/reviews/{uid}/likes")
    suspend fun reviewLikes(@Path("uid") reviewUid: String): SocialPeopleResponse

    @GET("titles/{uid}/social-context")
    suspend fun titleSocialContext(@Path("uid") titleUid: String): TitleSocialContext

    @GET("social/profiles/{uid}/cinematic/watch-history")
    suspend fun profileWatchHistory(@Path("uid") userUid: String): SocialWatchHistoryResponse

    @GET("social/profiles/{uid}/cinematic/reactions")
    suspend fun profileReactions(@Path("uid") userUid: String): SocialInteractionsResponse

    @GET("social/profiles/{uid}/cinematic/ratings")
    suspend fun profileRatings(@Path("uid") userUid: String): SocialInteractionsResponse

    @GET("social/profiles/{uid}/cinematic/groups")
    suspend fun profileGroups(@Path("uid") userUid: String): SocialGroupsResponse

    @GET("social/profiles/{uid}/reviews")
    suspend fun profileReviews(@Path("uid") userUid: String): SocialReviewsResponse

    /**
     * Only page is sent, with no pageSize, so the page length is whatever the server chooses.
     */
    @GET("social/profiles/{uid}/playlists")
    suspend fun profilePlaylists(
        @Path("uid") userUid: String,
        @Query("page") page: Int = 1,
    ): SocialPlaylistsResponse

    /**
     * The fixed userPublishedOnly=true query is part of the relative URL, so every call through
     * this path carries it.
     */
    @GET("social/playlists/public?userPublishedOnly=true")
    suspend fun publicPlaylists(): SocialPlaylistsResponse

    @GET("social/playlists/public?userPublishedOnly=true")
    suspend fun browseUserPlaylists(
        @Query("page") page: Int,
        @Query("sort") sort: String,
        @Query("pageSize") pageSize: Int = 20,
    ): SocialPlaylistsResponse

    @GET("social/playlists/public?userPublishedOnly=true")
    suspend fun filteredUserPlaylists(
        @Query("page") page: Int,
        @Query("sort") sort: String,
        @Query("titleUid") titleUid: String?,
        @Query("ownerUid") ownerUid: String?,
        @Query("pageSize") pageSize: Int = 20,
    ): SocialPlaylistsResponse

    /**
     * When sessionId is null, Retrofit leaves it out of the URL entirely. The default pageSize
     * here is 50, unlike the 20 used by the list endpoints.
     */
    @GET("social/playlists/{playlistUid}")
    suspend fun publicPlaylist(
        @Path("playlistUid") playlistUid: String,
        @Query("pageSize") pageSize: Int = 50,
        @Query("sessionId") sessionId: String? = null,
        @Query("page") page: Int = 1,
    ): SocialPlaylistDetail

    /**
     * Views and plays are posted as separate events, and each returns fresh PlaylistMetrics that
     * the caller can show directly.
     */
    @POST("social/playlists/{playlistUid}/views")
    suspend fun recordPlaylistView(
        @Path("playlistUid") playlistUid: String,
        @Body body: PlaylistViewBody,
    ): PlaylistMetrics

    @POST("social/playlists/{playlistUid}/plays")
    suspend fun recordPlaylistPlay(
        @Path("playlistUid") playlistUid: String,
        @Body body: PlaylistPlayBody,
    ): PlaylistMetrics

    /**
     * Returns nothing, so a successful return is the only confirmation that the entry was
     * recorded.
     */
    @POST("social/playlists/{playlistUid}/entries")
    suspend fun recordPlaylistEntry(
        @Path("playlistUid") playlistUid: String,
        @Body body: PlaylistEntryBody,
    )

    /**
     * Page and pageSize have no defaults, so every caller must choose both.
     */
    @GET("social/playlists/{playlistUid}/comments")
    suspend fun playlistComments(
        @Path("playlistUid") playlistUid: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): PlaylistCommentsPage

    /**
     * Top-level comments, comments on creator posts, and replies all send the same
     * PlaylistCommentBody and return PlaylistCommentResponse. Only the path decides where the text
     * lands.
     */
    @POST("social/playlists/{playlistUid}/comments")
    suspend fun createPlaylistComment(
        @Path("playlistUid") playlistUid: String,
        @Body body: PlaylistCommentBody,
    ): PlaylistCommentResponse

    @POST("social/playlists/{playlistUid}/creator-posts")
    suspend fun createPlaylistCreatorPost(
        @Path("playlistUid") playlistUid: String,
        @Body body: PlaylistCreatorPostBody,
    ): PlaylistCreatorPostResponse

    @POST("social/playlists/{playlistUid}/creator-posts/{postUid}/comments")
    suspend fun commentOnPlaylistCreatorPost(
        @Path("playlistUid") playlistUid: String,
        @Path("postUid") postUid: String,
        @Body body: PlaylistCommentBody,
    ): PlaylistCommentResponse

    @POST("social/playlists/{playlistUid}/comments/{commentUid}/replies")
    suspend fun replyToPlaylistComment(
        @Path("playlistUid") playlistUid: String,
        @Path("commentUid") commentUid: String,
        @Body body: PlaylistCommentBody,
    ): PlaylistCommentResponse

    /**
     * Uses PUT, so sending a rating again for the same comment targets the same resource and
     * returns the resulting CommentRating.
     */
    @PUT("social/playlists/{playlistUid}/comments/{commentUid}/rating")
    suspend fun ratePlaylistComment(
        @Path("playlistUid") playlistUid: String,
        @Path("commentUid") commentUid: String,
        @Body body: PlaylistRatingBody,
    ): CommentRating

    @PUT("social/playlists/{playlistUid}/reaction")
    suspend fun reactToPlaylist(
        @Path("playlistUid") playlistUid: String,
        @Body body: PlaylistReactionBody,
    ): PlaylistEngagement

    @PUT("social/playlists/{playlistUid}/rating")
    suspend fun ratePlaylist(
        @Path("playlistUid") playlistUid: String,
        @Body body: PlaylistRatingBody,
    ): PlaylistEngagement

    @PUT("social/playlists/{playlistUid}/save")
    suspend fun togglePlaylistSave(@Path("playlistUid") playlistUid: String): PlaylistEngagement

    @PUT("social/playlists/{playlistUid}/creator-posts/{postUid}/reaction")
    suspend fun reactToPlaylistCreatorPost(
        @Path("playlistUid") playlistUid: String,
        @Path("postUid") postUid: String,
        @Body body: PlaylistReactionBody,
    ): CreatorPostEngagement

    /**
     * Removes one title from a playlist by its titleUid, so a title can appear at most once in
     * this addressing scheme.
     */
    @DELETE("social/playlists/{playlistUid}/items/{titleUid}")
    suspend fun removePlaylistItem(
        @Path("playlistUid") playlistUid: String,
        @Path("titleUid") titleUid: String,
    )

    /**
     * Returns the raw ResponseBody with no conversion. The caller must read or close it to release
     * the connection. It shares FollowingActivityReplyBody with replyToFollowingActivity but posts
     * under movies/ rather than the activity path.
     */
    @POST("movies/{titleUid}/comments/{commentUid}/reply")
    suspend fun replyToTitleReviewFromActivity(
        @Path("titleUid") titleUid: String,
        @Path("commentUid") commentUid: String,
        @Body body: FollowingActivityReplyBody,
    ): ResponseBody

    /**
     * Every filter is nullable and defaults to null, and Retrofit omits null query values. For
     * example, ageMin 18 and online true alone give chat/discovery/people?ageMin=18&online=true.
     */
    @GET("chat/discovery/people")
    suspend fun people(
        @Query("ageMin") ageMin: Int? = null,
        @Query("ageMax") ageMax: Int? = null,
        @Query("gender") gender: String? = null,
        @Query("language") language: String? = null,
        @Query("online") online: Boolean? = null,
        @Query("currentlyWatching") currentlyWatching: Boolean? = null,
        @Query("acceptingRequests") acceptingRequests: Boolean? = null,
        @Query("genre") genre: String? = null,
    ): PeopleDiscoveryResponse

    @GET("chat/discovery/groups")
    suspend fun groups(): GroupDiscoveryResponse

    @GET("chat/discovery/live-groups")
    suspend fun liveGroups(): GroupDiscoveryResponse

    @GET("chat/discovery/online-watchers")
    suspend fun watchers(): WatcherDiscoveryResponse

    @POST("chat/discovery/groups/{uid}/join")
    suspend fun joinGroup(@Path("uid") groupUid: String)

    /**
     * The same chats/{uid}/messages path reads messages with GET and sends one with POST. The send
     * returns the stored RemoteMessage.
     */
    @GET("chats/{uid}/messages")
    suspend fun liveMessages(@Path("uid") groupUid: String): RemoteMessagesResponse

    @POST("chats/{uid}/messages")
    suspend fun sendLiveMessage(
        @Path("uid") groupUid: String,
        @Body body: RemoteSendMessage,
    ): RemoteMessage

    @POST("chats/direct/{uid}")
    suspend fun directChat(@Path("uid") userUid: String): DirectChatResponse

    /**
     * Requests go to social/profiles/{uid}/chat-requests, while cancelChatRequest deletes under
     * friends/requests/{uid}, keyed by the same user uid.
     */
    @POST("social/profiles/{uid}/chat-requests")
    suspend fun chatRequest(
        @Path("uid") userUid: String,
        @Body body: IdempotencyBody,
    ): SocialMutationResult

    @DELETE("friends/requests/{uid}")
    suspend fun cancelChatRequest(@Path("uid") userUid: String): SocialMutationResult

    @POST("public-watch-sessions")
    suspend fun createSession(@Body body: CreatePublicWatchBody): PublicWatchSession

    @GET("public-watch-active-chats")
    suspend fun activeWatchChats(): ActiveWatchChatsResponse

    @GET("public-watch-sessions/{uid}")
    suspend fun session(@Path("uid") sessionUid: String): PublicWatchSession

    /**
     * Each heartbeat returns the current PublicWatchSession, so a periodic caller gets updated
     * session state without a separate session call.
     */
    @POST("public-watch-sessions/{uid}/heartbeat")
    suspend fun heartbeat(
        @Path("uid") sessionUid: String,
        @Body body: HeartbeatBody,
    ): PublicWatchSession

    @POST("public-watch-sessions/{uid}/join-directly")
    suspend fun joinDirectly(@Path("uid") sessionUid: String): PairedWatchDestination

    /**
     * A request returns a WatchRequestResult whose request uid is used by the watch-requests/{uid}
     * accept, reject and cancel calls. Accepting returns a PairedWatchDestination instead of a
     * result.
     */
    @POST("public-watch-sessions/{uid}/requests")
    suspend fun requestWatch(
        @Path("uid") sessionUid: String,
        @Body body: IdempotencyBody,
    ): WatchRequestResult

    @GET("public-watch-sessions/{uid}/requests")
    suspend fun incomingWatchRequests(@Path("uid") sessionUid: String): IncomingWatchRequestsResponse

    @POST("watch-requests/{uid}/accept")
    suspend fun acceptWatchRequest(@Path("uid") requestUid: String): PairedWatchDestination

    @POST("watch-requests/{uid}/reject")
    suspend fun rejectWatchRequest(@Path("uid") requestUid: String): WatchRequestResult

    @POST("watch-requests/{uid}/cancel")
    suspend fun cancelWatchRequest(@Path("uid") requestUid: String): WatchRequestResult

    /**
     * The after value is sent unchanged as a numeric query parameter on every poll.
     */
    @GET("public-watch-sessions/{uid}/messages")
    suspend fun watchMessages(
        @Path("uid") sessionUid: String,
        @Query("after") after: Long,
    ): WatchSessionMessagesResponse

    /**
     * Returns Unit, so closing is confirmed only by the call not throwing.
     */
    @DELETE("public-watch-sessions/{uid}")
    suspend fun closeSession(@Path("uid") sessionUid: String)

    /**
     * Scope and page are required, and the filter map adds extra query parameters after them. An
     * empty map adds none.
     */
    @GET("social/activity/discovery")
    suspend fun discoveryActivity(
        @Query("scope") scope: String,
        @Query("page") page: Int,
        @QueryMap filters: Map<String, String> = emptyMap(),
    ): com.example.streamingapp.data.social.RemoteDiscoveryActivityResponse

    @GET("social/activity/following")
    suspend fun followingActivity(): SocialActivityResponse

    @POST("social/activity/following/{activityUid}/replies")
    suspend fun replyToFollowingActivity(
        @Path("activityUid") activityUid: String,
        @Body body: FollowingActivityReplyBody,
    ): FollowingActivityReplyResponse

    /**
     * Reacting uses PUT on the activity's reaction resource, and deleteActivityComment addresses a
     * single comment per activity uid.
     */
    @PUT("social/activity/discovery/{uid}/reaction")
    suspend fun reactToActivity(
        @Path("uid") activityUid: String,
        @Body body: ActivityReactionBody,
    ): ActivityReaction

    @DELETE("social/activity/discovery/{uid}/comment")
    suspend fun deleteActivityComment(@Path("uid") activityUid: String)
}
