/*
 * Declares the Retrofit suspend endpoints for card payments and their support tickets. create
 * sends a CardCheckoutRequest and returns a CardPaymentOrder, and order and check then read or
 * re-check an order by its id. support opens a ticket for an order as a multipart form, and thread
 * and message read and extend a ticket by its ticket id. image returns a support picture as raw
 * bytes.
 */
package com.example.streamingapp.data.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Paths are relative, so they resolve against the Retrofit base URL. Every multipart call needs a
 * non-null image part. The caller must close the ResponseBody that image returns.
 */
interface CardPaymentApi {

    /** Create a card payment order for a plan. */
    @POST("card-payments")
    suspend fun create(@Body request: CardCheckoutRequest): CardPaymentOrder

    /** Fetch an order's current state. */
    @GET("card-payments/{order}")
    suspend fun order(@Path("order") id: String): CardPaymentOrder

    /** Re-run the order check. Returns the resulting order. */
    @POST("card-payments/{order}/check")
    suspend fun check(@Path("order") id: String): CardPaymentOrder

    /** Open a payment support ticket for an order. */
    @Multipart
    @POST("card-payments/{order}/support")
    suspend fun support(
        @Path("order") id: String,
        @Part("description") description: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part image: MultipartBody.Part?,
    ): PaymentTicketCreated

    /** A payment support ticket with its messages. */
    @GET("payment-support/{ticket}")
    suspend fun thread(@Path("ticket") id: String): PaymentSupportThread

    /** Send a message on a payment support ticket. */
    @Multipart
    @POST("payment-support/{ticket}/messages")
    suspend fun message(
        @Path("ticket") id: String,
        @Part("body") body: RequestBody,
        @Part image: MultipartBody.Part?,
    ): PaymentTicketCreated

    /** Fetch a support image as raw bytes. */
    @GET("support-images/{image}")
    suspend fun image(@Path("image") id: String): ResponseBody
}
