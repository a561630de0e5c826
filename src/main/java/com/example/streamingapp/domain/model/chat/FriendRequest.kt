/*
 * Friend request entry; canSendRequest defaults to true when not given.
 */
package com.example.streamingapp.domain.model.chat

data class FriendRequest(
    val publicUid: String,
    val user: ChatUser,
    val incoming: Boolean,
    val status: String,
    val canSendRequest: Boolean = true
)
