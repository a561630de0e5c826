/*
 * Pairs a found chat user with their friendship, block and friend-request flags.
 */
package com.example.streamingapp.domain.model.chat

data class UserSearchResult(
    val user: ChatUser,
    val isFriend: Boolean,
    val isBlocked: Boolean,
    val friendRequestsAllowed: Boolean
)
