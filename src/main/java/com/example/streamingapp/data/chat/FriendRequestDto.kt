/*
 * One friend request as the server sends it: the request uid, the other user, its direction and
 * status, and whether a new request may be sent to that user.
 */
package com.example.streamingapp.data.chat

data class FriendRequestDto(
    val publicUid: String,
    val user: ChatUserDto,
    val incoming: Boolean = false,
    val status: String = "",
    val canSendRequest: Boolean = true,
)
