/*
 * Pairs a chat user with relationship flags, which default to not friend, not blocked and requests
 * allowed.
 */
package com.example.streamingapp.data.chat

data class UserSearchResultDto(
    val user: ChatUserDto,
    val isFriend: Boolean = false,
    val isBlocked: Boolean = false,
    val friendRequestsAllowed: Boolean = true,
)
