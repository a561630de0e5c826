/*
 * Wraps one page of friend requests, with optional paging metadata.
 */
package com.example.streamingapp.data.chat

data class FriendRequestsResponse(
    val data: List<FriendRequestDto> = emptyList(),
    val pagination: FriendRequestsPagination? = null,
)
