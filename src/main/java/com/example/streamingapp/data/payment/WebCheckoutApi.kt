/*
 * Retrofit endpoints for web checkout: fetch the configuration, reserve a checkout, recover a
 * reservation by key and read an order's status; every call suspends.
 */
package com.example.streamingapp.data.payment

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface WebCheckoutApi {
    @GET("payments/config")
    suspend fun configuration(): PaymentConfiguration

    @POST("payments/checkout")
    suspend fun reserve(@Body request: CheckoutRequest): CheckoutReservation

    @GET("payments/checkout/recovery/{key}")
    suspend fun recover(@Path("key") key: String): CheckoutReservation

    @GET("payments/orders/{order}")
    suspend fun status(@Path("order") id: String): CheckoutStatus
}
