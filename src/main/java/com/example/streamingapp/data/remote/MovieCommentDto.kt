/*
 * Carries one movie comment as received from the remote API, with optional replies, an admin reply
 * and moderation state.
 */
package com.example.streamingapp.data.remote

data class MovieCommentDto(
    val id: String,
    val authorName: String,
    val authorAvatarUrl: String?,
    val body: String,
    val hasSpoiler: Boolean,
    val createdAt: String,
    val likes: Int,
    val dislikes: Int,
    val messages: List<CommentMessageDto>? = emptyList(),
    val adminReply: AdminReplyDto? = null,
    val isPending: Boolean = false,
    val authorUserUid: String? = null
)
