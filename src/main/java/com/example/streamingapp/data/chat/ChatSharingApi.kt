/*
 * Declares suspending Retrofit endpoints for share recipients, chat requests, follows, request
 * cancellation and a chat's shared-content gallery; two deprecated methods carry no HTTP
 * annotation and throw instead.
 */
package com.example.streamingapp.data.chat

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Social and sharing endpoints used by chat.
 */
interface ChatSharingApi {
    @GET("chats/share-recipients")
    suspend fun recipients(
        @Query("section") section: String,
        @Query("page") page: Int = 1,
        @Query("q") query: String = "",
    ): ShareRecipientPage

    /**
     * Both deprecated methods have bodies that always throw UnsupportedOperationException, so no
     * request is ever made through them.
     */
    @Deprecated("Shared-content delivery was retired; chat sends only text and voice")
    suspend fun send(
        chat: String,
        body: ShareContentBody,
    ) {
        throw UnsupportedOperationException("Shared-content delivery is disabled")
    }

    @Deprecated("Shared-content delivery was retired; chat sends only text and voice")
    suspend fun deliver(
        body: ShareDeliveryBody,
    ): ShareDeliveryResult {
        throw UnsupportedOperationException("Shared-content delivery is disabled")
    }

    /**
     * Chat requests and follows post the same SharingIdempotency body to the profile uid.
     */
    @POST("social/profiles/{uid}/chat-requests")
    suspend fun request(
        @Path("uid") user: String,
        @Body body: SharingIdempotency,
    )

    @POST("social/profiles/{uid}/follow")
    suspend fun follow(
        @Path("uid") user: String,
        @Body body: SharingIdempotency,
    )

    @DELETE("friends/requests/{uid}")
    suspend fun cancel(
        @Path("uid") request: String,
    )

    /**
     * Retrofit leaves a null query parameter out of the query string, so a null before value is
     * never sent.
     */
    @GET("chats/{uid}/shared-content")
    suspend fun gallery(
        @Path("uid") chat: String,
        @Query("kind") kind: String,
        @Query("before") before: String? = null,
    ): SharedGalleryPage
}
