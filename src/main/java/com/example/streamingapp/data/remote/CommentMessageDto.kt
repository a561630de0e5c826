/*
 * One comment message, where createdAt stays a raw string and only authorAvatarUrl is nullable.
 */
package com.example.streamingapp.data.remote

data class CommentMessageDto(
    val id: String,
    val authorType: String,
    val authorName: String,
    val authorAvatarUrl: String?,
    val body: String,
    val createdAt: String
)
