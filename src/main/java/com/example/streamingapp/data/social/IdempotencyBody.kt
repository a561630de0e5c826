/*
 * Wraps a single idempotency key as a request body.
 */
package com.example.streamingapp.data.social

data class IdempotencyBody(
    val idempotencyKey: String,
)
