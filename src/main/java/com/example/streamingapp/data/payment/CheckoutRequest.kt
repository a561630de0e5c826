/*
 * Request body that WebCheckoutApi.reserve sends to start a checkout.
 */
package com.example.streamingapp.data.payment

data class CheckoutRequest(
    val planId: String,
    val paymentMethodId: String,
    val clientRequestId: String,
)
