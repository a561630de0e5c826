/*
 * Request page; totalPending defaults to requests.size, so three requests give 3.
 */
package com.example.streamingapp.domain.model.chat

data class FriendRequestPage(
    val requests: List<FriendRequest>,
    val totalPending: Int = requests.size
)
