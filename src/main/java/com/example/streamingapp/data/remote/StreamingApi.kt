/*
 * Declares the app's HTTP contract as a Retrofit service interface, where each suspend method
 * binds one verb and relative path that resolve against the base URL of the Retrofit instance
 * built from it. Retrofit creates the implementation at runtime. Each call suspends until the
 * response body is converted into the declared return type. Methods with no return type discard
 * the body, so finishing normally is the only result. A non-2xx status surfaces as a thrown
 * exception rather than a returned value, so callers must catch around every call.
 */
package com.example.streamingapp.data.remote

import com.example.streamingapp.domain.model.AccountDeletionConfirmation
import com.example.streamingapp.domain.model.AccountDeletionResult
import com.example.streamingapp.domain.model.PrivacyPolicyDocument
import okhttp3.MultipartBody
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

/**
 * Holds no state of its own; every method is a suspend function, so it must be called from a
 * coroutine, and concurrent calls share only the underlying client.
 */
interface StreamingApi {
    @POST("register")
    suspend fun register(@Body request: AuthRequest): AuthResponse

    @POST("auth/register/verify")
    suspend fun verifyRegistration(@Body request: RegistrationVerifyRequest): AuthResponse

    /**
     * Takes the same AuthRequest body as register and returns the same AuthResponse type, so one
     * response-handling path can serve both sign-in and sign-up.
     */
    @POST("login")
    suspend fun login(@Body request: AuthRequest): AuthResponse

    @GET("auth/capabilities")
    suspend fun authCapabilities(): AuthCapabilitiesDto

    @POST("auth/password/change/request")
    suspend fun requestPasswordChange(): PasswordChallengeResponse

    @POST("auth/password/change")
    suspend fun changePassword(@Body request: ChangePasswordRequest): PasswordChangedResponse

    @POST("auth/password/forgot")
    suspend fun forgotPassword(@Body request: ForgotPasswordRequest): PasswordChallengeResponse

    @POST("auth/password/reset")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): PasswordChangedResponse

    @GET("privacy-policy")
    suspend fun privacyPolicy(): PrivacyPolicyDocument

    /**
     * Every filter is optional: Retrofit leaves a null argument out of the query string, so
     * movies() with no arguments asks for the unfiltered list. List arguments repeat their
     * bracketed name once per element, e.g. genres = listOf("a", "b") sends genres[] twice. An
     * empty list adds nothing. featured is typed Int rather than Boolean.
     */
    @GET("movies")
    suspend fun movies(
        @Query("q") query: String? = null,
        @Query("type") type: String? = null,
        @Query("featured") featured: Int? = null,
        @Query("sort") sort: String? = null,
        @Query("yearFrom") yearFrom: Int? = null,
        @Query("yearTo") yearTo: Int? = null,
        @Query("minRating") minRating: Double? = null,
        @Query("genres[]") genres: List<String>? = null,
        @Query("genreMode") genreMode: String? = null,
        @Query("countries[]") countries: List<String>? = null,
        @Query("categories[]") categories: List<String>? = null,
        @Query("person") person: String? = null,
        @Query("personRole") personRole: String? = null,
        @Query("perPage") perPage: Int? = null,
        @Query("maxRating") maxRating: Double? = null,
        @Query("people[]") people: List<String>? = null,
    ): ItemsResponse<MovieDto>

    @GET("genres")
    suspend fun genres(): ItemsResponse<CatalogOptionDto>

    @GET("movies/{id}")
    suspend fun movie(@Path("id") id: String): MovieDto

    /**
     * titleDetails and richMovieDetails hit the same path and differ only in the type the
     * converter builds from the body, so a change to this path must be made to both.
     */
    @GET("movies/{id}/details")
    suspend fun titleDetails(@Path("id") id: String): TitleDetailsDto

    @GET("movies/{id}/details")
    suspend fun richMovieDetails(@Path("id") id: String): RichMovieDetailsDto

    @POST("movies/{id}/video-time")
    suspend fun updateVideoTime(@Path("id") id: String, @Body request: VideoTimeRequest): VideoTimeDto

    @GET("movies/{id}/interaction")
    suspend fun movieInteraction(@Path("id") id: String): UserMovieInteractionDto

    /**
     * Returns the same type that movieInteraction reads, so the response can replace cached
     * interaction state without a follow-up GET.
     */
    @PATCH("movies/{id}/interaction")
    suspend fun updateMovieInteraction(
        @Path("id") id: String,
        @Body request: MovieInteractionUpdateRequest,
    ): UserMovieInteractionDto

    @POST("movies/{id}/like")
    suspend fun likeMovie(@Path("id") id: String): ScoreResponse

    @POST("movies/{id}/dislike")
    suspend fun dislikeMovie(@Path("id") id: String): ScoreResponse

    @POST("movies/{id}/notify")
    suspend fun notifyMovie(@Path("id") id: String): NotifyResponse

    @POST("movies/{id}/report")
    suspend fun reportMovie(@Path("id") id: String, @Body request: ReportMovieRequest): ReportResponse

    @POST("movies/{id}/bookmark")
    suspend fun bookmarkMovie(@Path("id") id: String): BookmarkResponse

    /**
     * No return type, so the response body is ignored and completing without an exception is the
     * only success signal; saveHistory, deleteHistory and the other Unit methods behave the same
     * way.
     */
    @POST("download")
    suspend fun createDownload(@Body request: DownloadRequest)

    /**
     * page is a non-null Int, so it is always sent; there is no default first page on this side.
     */
    @GET("movies/{id}/comments")
    suspend fun movieComments(@Path("id") id: String, @Query("page") page: Int): PaginatedCommentsDto

    @POST("movies/{id}/comments")
    suspend fun submitComment(@Path("id") id: String, @Body request: CommentRequest): CreatedCommentResponse

    /**
     * Both path segments are URL-encoded by Retrofit before substitution, so ids containing
     * reserved characters stay inside their own segment.
     */
    @POST("movies/{id}/comments/{commentId}/reply")
    suspend fun replyToComment(
        @Path("id") id: String,
        @Path("commentId") commentId: String,
        @Body request: CommentRequest,
    ): CreatedCommentResponse

    @GET("watch-history")
    suspend fun history(): ItemsResponse<WatchHistoryDto>

    @POST("watch-history")
    suspend fun saveHistory(@Body request: HistoryRequest)

    @DELETE("watch-history/{id}")
    suspend fun deleteHistory(@Path("id") id: String)

    /**
     * With titleUid null the query parameter is omitted entirely, giving the unfiltered playlist
     * list.
     */
    @GET("playlists")
    suspend fun playlists(@Query("titleUid") titleUid: String? = null): PlaylistsResponse

    @POST("playlists")
    suspend fun createPlaylist(@Body request: CreatePlaylistRequest): CreatePlaylistResponse

    /**
     * Playlist ids are Long here and in removePlaylistItem but String in deletePlaylist,
     * updatePlaylist and addPlaylistCreatorPost; both become text in the path, so callers convert
     * between them.
     */
    @POST("playlists/{id}/items")
    suspend fun addPlaylistItem(@Path("id") playlistId: Long, @Body request: AddPlaylistItemRequest)

    @DELETE("playlists/{id}/items/{titleUid}")
    suspend fun removePlaylistItem(@Path("id") playlistId: Long, @Path("titleUid") titleUid: String)

    @GET("profile")
    suspend fun profile(): ProfileDto

    @PATCH("profile")
    suspend fun updateProfile(@Body request: ProfileUpdateRequest)

    @Multipart
    @POST("me/avatar")
    suspend fun uploadAvatar(@Part avatar: MultipartBody.Part): AvatarUploadResponse

    @GET("me/cinematic-taste")
    suspend fun cinematicTaste(): CinematicTasteProfileDto

    @GET("learning/dictionary")
    suspend fun learningDictionary(): ItemsResponse<SavedLearningItemDto>

    @GET("learning/activity")
    suspend fun learningActivity(): ItemsResponse<LearningActivityDto>

    @GET("learning/movies/{movieId}/subtitles")
    suspend fun learningSubtitles(@Path("movieId") movieId: String): ItemsResponse<LearningSubtitleDto>

    @POST("learning/dictionary")
    suspend fun saveLearningItem(@Body request: SaveLearningItemRequest): CreatedResourceResponse

    /**
     * PUT with no return type: success is only the absence of an exception, so callers wanting the
     * new status must refetch learningDictionary.
     */
    @PUT("learning/dictionary/{id}")
    suspend fun updateLearningItem(
        @Path("id") id: String,
        @Body request: UpdateLearningStatusRequest,
    )

    @GET("subscriptions/current")
    suspend fun currentSubscription(): CurrentSubscriptionDto

    @GET("subscriptions/plans")
    suspend fun subscriptionPlans(): ItemsResponse<SubscriptionPlanDto>

    @POST("reviews")
    suspend fun createOrUpdateReview(@Body request: ReviewRequest)

    @GET("support-tickets")
    suspend fun supportTickets(): ItemsResponse<SupportTicketDto>

    @GET("support-ticket-categories")
    suspend fun supportTicketCategories(): ItemsResponse<SupportTicketCategoryDto>

    @POST("support-tickets")
    suspend fun createSupportTicket(@Body request: CreateSupportTicketRequest): CreatedResourceResponse

    @GET("support-tickets/{id}")
    suspend fun supportTicket(@Path("id") id: String): SupportTicketDto

    @POST("support-tickets/{id}/messages")
    suspend fun replySupportTicket(
        @Path("id") id: String,
        @Body request: SupportMessageRequest,
    ): CreatedResourceResponse

    @POST("social/playlists/{id}/creator-posts")
    suspend fun addPlaylistCreatorPost(
        @Path("id") playlistId: String,
        @Body request: PlaylistCreatorPostRequest,
    )

    @GET("featured")
    suspend fun featured(): ItemsResponse<MovieDto>

    @GET("new-releases")
    suspend fun newReleases(): ItemsResponse<MovieDto>

    @GET("broadcasts")
    suspend fun broadcasts(): ItemsResponse<BroadcastDto>

    @POST("broadcasts/{id}/read")
    suspend fun markBroadcastRead(@Path("id") id: String)

    @POST("reviews/{id}/vote")
    suspend fun voteReview(@Path("id") reviewId: Long, @Body request: VoteRequest)

    /**
     * q is required and always sent, even when empty. perPage is also always sent, defaulting to
     * 50 through the Kotlin default. cursor is dropped when null.
     */
    @GET("search")
    suspend fun search(
        @Query("q") query: String,
        @Query("type") type: String? = null,
        @Query("perPage") perPage: Int = 50,
        @Query("cursor") cursor: String? = null,
    ): ItemsResponse<MovieDto>

    /**
     * Unlike search, q may be null here, which omits it while still sending perPage.
     */
    @GET("people")
    suspend fun people(
        @Query("q") query: String? = null,
        @Query("perPage") perPage: Int = 50,
    ): ItemsResponse<CatalogOptionDto>

    /**
     * sort is non-null and always sent, so callers must pick an order.
     */
    @GET("people/{id}")
    suspend fun person(@Path("id") id: String, @Query("sort") sort: String): PersonDetailsDto

    @GET("profile/saved-titles")
    suspend fun savedTitles(): ItemsResponse<SavedTitleDto>

    @GET("categories")
    suspend fun categories(): ItemsResponse<CategoryDto>

    @GET("countries")
    suspend fun countries(): ItemsResponse<CatalogOptionDto>

    @GET("series/{id}")
    suspend fun catalogSeriesTitle(@Path("id") id: String): MovieDto

    @POST("logout")
    suspend fun logout()

    /**
     * Body and result are domain-model types rather than DTOs from this package, so the converter
     * writes and reads them directly.
     */
    @POST("me/delete-account-request")
    suspend fun deleteAccount(@Body confirmation: AccountDeletionConfirmation): AccountDeletionResult

    @DELETE("playlists/{id}")
    suspend fun deletePlaylist(@Path("id") playlistId: String)

    @PATCH("playlists/{id}")
    suspend fun updatePlaylist(
        @Path("id") playlistId: String,
        @Body request: UpdatePlaylistRequest,
    )

    /**
     * Heartbeat and offline share the presence resource: POST to the heartbeat path and DELETE on
     * presence itself, both without a body.
     */
    @POST("presence/heartbeat")
    suspend fun presenceHeartbeat()

    @DELETE("presence")
    suspend fun presenceOffline()
}
