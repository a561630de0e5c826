/*
 * Immutable comment record holding author, body, reactions and replies; only id, authorName, body
 * and createdAt lack defaults, so callers must supply them.
 */
package com.example.streamingapp.domain.model

data class MovieComment(
    val id: String,
    val authorName: String,
    val authorAvatarUrl: String? = null,
    val body: String,
    val hasSpoiler: Boolean = false,
    val createdAt: String,
    val likes: Int = 0,
    val dislikes: Int = 0,
    val messages: List<CommentMessage> = emptyList(),
    val adminReply: AdminReply? = null,
    val isPending: Boolean = false,
    val authorUserUid: String? = null,
)
