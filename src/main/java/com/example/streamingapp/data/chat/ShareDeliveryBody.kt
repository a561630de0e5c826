/*
 * Immutable value carrying a share's kind, uid, recipient uids, mode and idempotency key.
 */
package com.example.streamingapp.data.chat

data class ShareDeliveryBody(
    val kind: String,
    val uid: String,
    val recipientUids: List<String>,
    val mode: String,
    val idempotencyKey: String,
)
