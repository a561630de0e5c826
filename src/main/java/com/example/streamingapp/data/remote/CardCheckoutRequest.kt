/*
 * Request body for CardPaymentApi.create, naming the plan and an idempotency key.
 */
package com.example.streamingapp.data.remote

data class CardCheckoutRequest(
    val planId: String,
    val idempotencyKey: String,
)
