/*
 * Declares the Retrofit endpoints for chats, messages, friends, blocks, privacy settings, shared
 * playback and realtime tokens. Paths are relative to the Retrofit base URL, and the {uid}
 * segments take public uids. Because these are suspend functions, each one returns the parsed body
 * or throws HttpException on a non-2xx status, which chatAccessFailure can turn into
 * ChatAccessRevoked. Calls that return Unit ignore the response body.
 */
package com.example.streamingapp.data.chat

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatApi {
    @GET("chats")
    suspend fun getChats(): ChatListResponse
    @GET("chats/{uid}")
    suspend fun getChat(@Path("uid") chatPublicUid: String): ChatDetailsDto
    /**
     * The search text is sent as the id query parameter.
     */
    @GET("users/search")
    suspend fun searchUsers(@Query("id") query: String): UserSearchResponse
    @GET("friends")
    suspend fun getFriends(): UserSearchResponse
    @POST("me/feed/connection")
    suspend fun getFeedConnection(): FeedConnectionResponse
    @GET("friends/requests")
    suspend fun getIncomingFriendRequests(): FriendRequestsResponse
    @GET("friends/requests/sent")
    suspend fun getSentFriendRequests(): FriendRequestsResponse
    @POST("friends/request")
    suspend fun sendFriendRequest(@Body request: FriendRequestActionBody): FriendRequestDto
    @POST("friends/{uid}/accept")
    suspend fun acceptFriendRequest(@Path("uid") requestPublicUid: String)
    @POST("friends/{uid}/reject")
    suspend fun rejectFriendRequest(@Path("uid") requestPublicUid: String)
    @DELETE("friends/requests/{uid}")
    suspend fun cancelFriendRequest(@Path("uid") requestPublicUid: String)
    @POST("blocks/{uid}")
    suspend fun blockUser(@Path("uid") userPublicUid: String)
    @DELETE("blocks/{uid}")
    suspend fun unblockUser(@Path("uid") userPublicUid: String)
    /**
     * before is left out of the URL when it is null, and limit defaults to 30 when no value is
     * given.
     */
    @GET("chats/{uid}/messages")
    suspend fun getMessages(
        @Path("uid") chatPublicUid: String,
        @Query("before") before: String? = null,
        @Query("limit") limit: Int = 30
    ): ChatMessagesResponse
    /**
     * Shares its path with sendVoiceMessage; text goes as a JSON body, while voice goes as
     * multipart.
     */
    @POST("chats/{uid}/messages")
    suspend fun sendTextMessage(
        @Path("uid") chatPublicUid: String,
        @Body request: SendTextMessageRequest
    ): ChatMessageDto
    @Multipart
    @POST("chats/{uid}/messages")
    suspend fun sendVoiceMessage(
        @Path("uid") chatPublicUid: String,
        @Part("type") type: RequestBody,
        @Part("clientMessageUid") clientMessageUid: RequestBody,
        @Part("voiceDurationMs") voiceDurationMs: RequestBody,
        @Part("waveform[]") waveform: List<@JvmSuppressWildcards RequestBody>,
        @Part voiceFile: MultipartBody.Part
    ): ChatMessageDto
    @POST("chats/{uid}/read")
    suspend fun markChatRead(
        @Path("uid") chatPublicUid: String,
        @Body request: MarkChatReadBody
    )
    @PATCH("chats/{uid}/messages/{messageUid}")
    suspend fun editTextMessage(
        @Path("uid") chatPublicUid: String,
        @Path("messageUid") messagePublicUid: String,
        @Body request: EditTextMessageRequest
    ): ChatMessageDto
    /**
     * twoSided is always sent explicitly because it has no default here, unlike
     * discardChatIfEmpty.
     */
    @DELETE("chats/{uid}/messages/{messageUid}")
    suspend fun deleteMessage(
        @Path("uid") chatUid: String,
        @Path("messageUid") messageUid: String,
        @Query("twoSided") twoSided: Boolean
    )
    /**
     * Uses the same DELETE path as deleteChat, and only the query differs: discardIfEmpty is true
     * by default, and this call returns a DiscardChatResponse.
     */
    @DELETE("chats/{uid}")
    suspend fun discardChatIfEmpty(
        @Path("uid") chatPublicUid: String,
        @Query("discardIfEmpty") discardIfEmpty: Boolean = true
    ): DiscardChatResponse
    @DELETE("chats/{uid}")
    suspend fun deleteChat(
        @Path("uid") chatPublicUid: String,
        @Query("twoSided") twoSided: Boolean
    )
    @GET("settings/privacy")
    suspend fun getPrivacySettings(): PrivacySettingsDto
    /**
     * Takes and returns the same PrivacySettingsDto shape that getPrivacySettings uses.
     */
    @PATCH("settings/privacy")
    suspend fun updatePrivacySettings(@Body request: PrivacySettingsDto): PrivacySettingsDto
    @GET("chats/{uid}/participants")
    suspend fun getParticipantActions(@Path("uid") chatPublicUid: String): ParticipantActionsResponse
    @PUT("chats/{uid}/pin")
    suspend fun pinChat(
        @Path("uid") chatPublicUid: String,
        @Body request: PinChatBody
    )
    /**
     * Mute and block for a chat are each set with PUT and cleared with DELETE on the same path.
     */
    @PUT("chats/{uid}/notification-mute")
    suspend fun muteChat(@Path("uid") chatPublicUid: String)
    @DELETE("chats/{uid}/notification-mute")
    suspend fun unmuteChat(@Path("uid") chatPublicUid: String)
    /**
     * These act on a chat uid, whereas blockUser and unblockUser act on a user uid under blocks/.
     */
    @PUT("chats/{uid}/block")
    suspend fun blockChat(@Path("uid") chatPublicUid: String)
    @DELETE("chats/{uid}/block")
    suspend fun unblockChat(@Path("uid") chatPublicUid: String)
    /**
     * Returns an untyped JsonObject, unlike the other playback calls, which return
     * PlaybackStateDto.
     */
    @GET("chats/{uid}/playback/state")
    suspend fun getPlaybackState(@Path("uid") chatPublicUid: String): JsonObject
    @POST("chats/{uid}/playback/start")
    suspend fun startPlayback(
        @Path("uid") chatPublicUid: String,
        @Body request: StartPlaybackBody
    ): PlaybackStateDto
    @PATCH("chats/{uid}/playback/state")
    suspend fun updatePlayback(
        @Path("uid") chatPublicUid: String,
        @Body request: PlaybackUpdateBody
    ): PlaybackStateDto
    /**
     * Sends the same PlaybackUpdateBody as updatePlayback, but as a POST to the heartbeat path.
     */
    @POST("chats/{uid}/playback/heartbeat")
    suspend fun heartbeatPlayback(
        @Path("uid") chatPublicUid: String,
        @Body request: PlaybackUpdateBody
    ): PlaybackStateDto
    /**
     * The body defaults to a fresh StopPlaybackBody, so callers can pass only the uid.
     */
    @POST("chats/{uid}/playback/stop")
    suspend fun stopPlayback(
        @Path("uid") chatPublicUid: String,
        @Body request: StopPlaybackBody = StopPlaybackBody()
    )
    @POST("chats/{uid}/movies")
    suspend fun addMovieToChat(
        @Path("uid") chatPublicUid: String,
        @Body request: AddMovieToChatBody
    )
    /**
     * Both token calls are POSTs that return TokenResponse, and the subscribe call needs a
     * SubscribeTokenRequest body.
     */
    @POST("centrifugo/connect-token")
    suspend fun getConnectionToken(): TokenResponse
    @POST("centrifugo/subscribe-token")
    suspend fun getSubscriptionToken(@Body request: SubscribeTokenRequest): TokenResponse
    /**
     * Mints the connect token and the subscription tokens for the requested chats and feeds.
     */
    @POST("centrifugo/tokens")
    suspend fun mintTokens(@Body request: MintTokensRequest): FeedConnectionResponse
}
