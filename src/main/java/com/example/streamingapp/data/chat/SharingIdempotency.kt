/*
 * Holds the single idempotency key sent with a sharing request.
 */
package com.example.streamingapp.data.chat

data class SharingIdempotency(val idempotencyKey: String)
