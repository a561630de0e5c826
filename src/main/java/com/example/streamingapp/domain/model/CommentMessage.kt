/*
 * Immutable comment with author details; the avatar URL is optional and createdAt stays a string.
 */
package com.example.streamingapp.domain.model

data class CommentMessage(
    val id: String,
    val authorType: String,
    val authorName: String,
    val authorAvatarUrl: String? = null,
    val body: String,
    val createdAt: String
)
