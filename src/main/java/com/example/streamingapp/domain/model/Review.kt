/*
 * Immutable user review holding a rating, body text, timestamp and like/dislike counts.
 */
package com.example.streamingapp.domain.model

data class Review(
    val id: String,
    val userId: String,
    val userName: String,
    val rating: Int,
    val body: String,
    val createdAt: String,
    val likes: Int,
    val dislikes: Int,
)
