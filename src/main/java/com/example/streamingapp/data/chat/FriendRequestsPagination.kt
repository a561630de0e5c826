/*
 * Paging metadata for friend requests; the total count may be absent.
 */
package com.example.streamingapp.data.chat

data class FriendRequestsPagination(
    val totalItems: Int? = null,
)
