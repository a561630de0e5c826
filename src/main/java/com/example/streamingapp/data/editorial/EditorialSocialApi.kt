/*
 * Retrofit interface for social editorial content: a cursor-paged feed, paged categories, saved
 * items, engagement, comments, likers and comment likes. Each suspend call returns a parsed model.
 * Retrofit leaves out null query values, so optional cursors and filters are sent only when set.
 */
package com.example.streamingapp.data.editorial

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface EditorialSocialApi {
    /**
     * With no cursor this returns the first page; each later page needs the cursor from the
     * previous response. resumeUid and categoryUid narrow or position the feed.
     */
    @GET("editorial/social-feed")
    suspend fun feed(
        @Query("cursor") cursor: String? = null,
        @Query("resumeUid") resumeUid: String? = null,
        @Query("categoryUid") categoryUid: String? = null,
    ): EditorialFeed

    /**
     * By default this returns page 1 with four categories per page.
     */
    @GET("editorial/social-categories")
    suspend fun categories(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 4,
    ): EditorialMediaCategoryPage

    @GET("editorial/saved-social")
    suspend fun saved(@Query("page") page: Int = 1): EditorialFeed

    /**
     * Posts one engagement action for the content uid.
     */
    @POST("editorial/contents/{uid}/engagement")
    suspend fun engage(@Path("uid") uid: String, @Body action: EditorialEngagementAction): EditorialEngagementResponse

    @GET("editorial/contents/{uid}/comments")
    suspend fun comments(
        @Path("uid") uid: String,
        @Query("cursor") cursor: String? = null,
    ): EditorialSocialComments

    @GET("editorial/contents/{uid}/likers")
    suspend fun likers(
        @Path("uid") uid: String,
        @Query("cursor") cursor: String? = null,
    ): EditorialSocialPeople

    @POST("editorial/contents/{uid}/comments")
    suspend fun comment(@Path("uid") uid: String, @Body body: EditorialCommentRequest): EditorialCommentResponse

    /**
     * Sends the wanted like state for one comment and gets the same type back.
     */
    @PUT("editorial/contents/{uid}/comments/{commentUid}/like")
    suspend fun likeComment(
        @Path("uid") uid: String,
        @Path("commentUid") commentUid: String,
        @Body body: EditorialCommentLike,
    ): EditorialCommentLike
}
