/*
 * Request body for sending a friend request to one user, with a client id for idempotency.
 */
package com.example.streamingapp.data.chat

data class FriendRequestActionBody(
    val recipientPublicUid: String,
    val clientRequestUid: String,
)
